// Stand-in for the afinal library's FinalActivity: a FragmentActivity that fills its
// @ViewInject(id = ...) fields after setContentView; initInjectedView does the same for any activity.
package net.tsz.afinal;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;

public class FinalActivity extends FragmentActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initInjectedView(this);
    }

    /** Sets every @ViewInject field of the activity's own classes to findViewById(id). */
    public static void initInjectedView(Activity activity) {
        for (Class<?> c = activity.getClass(); c != null && c != FinalActivity.class
                && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(activity, activity.findViewById(inject.id()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot inject " + field, e);
                }
            }
        }
    }
}
