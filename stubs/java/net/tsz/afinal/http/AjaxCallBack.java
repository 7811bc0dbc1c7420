// Stand-in for the afinal library's AjaxCallBack: the answer hooks of a FinalHttp request,
// called on the main thread; all do nothing unless overridden.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

    public void onStart() {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }

    /** A cancelled request's answer is dropped. */
    public boolean isCancelled() {
        return false;
    }
}
