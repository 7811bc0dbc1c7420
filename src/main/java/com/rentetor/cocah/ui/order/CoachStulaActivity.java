/*
 * Collects a coach's free-text comment for the order whose id arrives in the "id" extra and posts
 * the comment with that id to ORDER_COACH_STULA. A response with a success status shows a toast
 * and finishes the screen, which returns control to OrderDetailActivty's onActivityResult, and
 * that reloads the order. On failure the server's error message is shown and the screen stays open
 * so the text can be resent.
 */
package com.rentetor.cocah.ui.order;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rentetor.cocah.R;
import com.rentetor.cocah.model.net.FinalHttpFactory;
import com.rentetor.cocah.model.net.NetUtil;
import com.rentetor.cocah.model.net.ProjectAjaxCallBack;
import com.rentetor.cocah.ui.Base.BaseActivity;
import com.rentetor.cocah.util.ToastUtil;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class CoachStulaActivity extends BaseActivity {
    @ViewInject(id = R.id.tv_evaluate_release)
    private TextView tv_release;
    @ViewInject(id = R.id.edit_evaluate)
    private EditText edit_evaluate;

    private String id;


    public CoachStulaActivity() {
        super(R.layout.act_coach_stula, true);

    }

    @Override
    protected void getData() {
        // Kept for the click handler; it is sent as-is, even if the extra was absent.
        id = getIntent().getStringExtra("id");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        leftIv.setVisibility(View.VISIBLE);
        rl_title.setBackgroundColor(getResources().getColor(R.color.tfaa24b));
        titleTv.setText("教练点评");
        titleTv.setVisibility(View.VISIBLE);
        tv_release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = edit_evaluate.getEditableText().toString();
                // Only the exact empty string is rejected, so text made only of whitespace is
                // still posted.
                if (comment.equals("")) {
                    ToastUtil.showToast("投诉内容不能为空");
                } else {
                    AjaxParams params = new AjaxParams();
                    params.put("id", id);
                    params.put("comment", comment);
                    FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.ORDER_COACH_STULA, params, new ProjectAjaxCallBack("加载中", CoachStulaActivity.this, true) {
                        @Override
                        public void onSuccess(Object o) {
                            // The base callback's handling runs first, then the response text is
                            // parsed into JSON and its status is checked.
                            super.onSuccess(o);
                            JSONObject data = NetUtil.getJsonObject(o.toString());
                            if (NetUtil.getStatus(data)) {
                                ToastUtil.showToast("评价成功！");
                                // Finishing with no result set still triggers the caller's
                                // onActivityResult, which re-requests the order so the review
                                // button hides.
                                CoachStulaActivity.this.finish();
                            } else {
                                ToastUtil.showToast(NetUtil.getErrorMsg(data));
                            }
                        }
                    });
                }
            }
        });

    }
}
