/*
 * Shows one order's details to the coach and offers call, chat, payment-reminder and review
 * actions. request posts the orderId extra and the logged-in coach id to ORDER_DETAIL, stores the
 * reply in orderDetailDto and calls initData, which copies each non-empty field into its view.
 * request runs again whenever a launched activity returns, so the screen refreshes after a review.
 * initData runs again after every reminder post. Every action reads orderDetailDto, which starts
 * as an empty DTO rather than null. Before the first reply their null checks therefore pass, and
 * the actions work on empty fields.
 */
package com.rentetor.cocah.ui.order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rentetor.cocah.R;
import com.rentetor.cocah.chat.DemoHelper;
import com.rentetor.cocah.chat.ui.ChatActivity;
import com.rentetor.cocah.fragments.ProjectApplication;
import com.rentetor.cocah.model.dto.OrderDetailDto;
import com.rentetor.cocah.model.net.FinalHttpFactory;
import com.rentetor.cocah.model.net.ImageLoaderFactory;
import com.rentetor.cocah.model.net.NetUtil;
import com.rentetor.cocah.model.net.ProjectAjaxCallBack;
import com.rentetor.cocah.ui.Base.BaseActivity;
import com.rentetor.cocah.util.CallPhoneUtil;
import com.rentetor.cocah.util.StrParseUtil;
import com.rentetor.cocah.util.ToastUtil;
import com.rentetor.cocah.widget.CircleImageView;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class OrderDetailActivty extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.iv_order_img)
    private CircleImageView iv_order_img;
    @ViewInject(id = R.id.tv_order_name)
    private TextView tv_order_name;
    @ViewInject(id = R.id.tv_order_sub)
    private TextView tv_order_sub;
    @ViewInject(id = R.id.tv_order_time)
    private TextView tv_order_time;
    @ViewInject(id = R.id.tv_order_subj)
    private TextView tv_order_subj;
    @ViewInject(id = R.id.tv_order_relua)
    private TextView tv_order_relua;
    @ViewInject(id = R.id.tv_order_car_adress)
    private TextView tv_order_car_adress;
    @ViewInject(id = R.id.tv_order_car_time)
    private TextView tv_order_car_time;
    @ViewInject(id = R.id.tv_order_carch_type)
    private TextView tv_order_carch_type;
    @ViewInject(id = R.id.tv_order_carch_money)
    private TextView tv_order_carch_money;
    @ViewInject(id = R.id.tv_order_carch_time)
    private TextView tv_order_carch_time;
    @ViewInject(id = R.id.tv_order_call)
    private TextView tv_order_call;
    @ViewInject(id = R.id.tv_order_chat)
    private TextView tv_order_chat;
    @ViewInject(id = R.id.tv_order_pressformoney)
    private TextView tv_order_pressformoney;
    /**
     * Replaced in getData by the "orderId" extra; it is sent both to ORDER_DETAIL and to
     * ORDER_PRESS.
     */
    private String orderId = "";
    /**
     * Starts non-null and becomes null only if NetUtil.getData returns null for a successful
     * reply, which is the case the "no data" toasts guard.
     */
    private OrderDetailDto orderDetailDto = new OrderDetailDto();

    public OrderDetailActivty() {
        super(R.layout.act_order_detail, true);
    }

    @Override
    protected void getData() {
        orderId = getIntent().getStringExtra("orderId");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        leftIv.setVisibility(View.VISIBLE);
        rl_title.setBackgroundColor(getResources().getColor(R.color.tfaa24b));
        titleTv.setText("订单信息");
        titleTv.setVisibility(View.VISIBLE);
        // The right title text opens the review screen; initData hides it once the order carries a
        // comment.
        rightTv.setText("点评");
        rightTv.setTextColor(Color.parseColor("#ffffff"));
        rightTv.setVisibility(View.VISIBLE);
        // Listeners are attached before the first request, so the action guards must cope with the
        // still-empty DTO.
        initClick();
        request();
    }

    private void request() {
        AjaxParams params = new AjaxParams();
        // coachid is added only when user data exists; orderid is always sent.
        if (ProjectApplication.getUserData() != null)
            params.put("coachid", ProjectApplication.getUserData().getId());
        params.put("orderid", orderId);
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.ORDER_DETAIL, params, new ProjectAjaxCallBack("加载中", this, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject data = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(data)) {
                    // On a success status the whole DTO is replaced and the views are refilled; on
                    // failure the previous DTO and the views stay as they were.
                    orderDetailDto = NetUtil.getData(data, OrderDetailDto.class);
                    initData();
                } else {
                    ToastUtil.showToast(NetUtil.getErrorMsg(data));
                }
            }
        });


    }

    private void initData() {
        if (orderDetailDto == null) {
            ToastUtil.showToast("暂未获取到数据");
        } else {
            // The contact value handed to DemoHelper here is the same one dialed by the call
            // button and used as the chat userId.
            DemoHelper.getInstance().setUserInforByHttp(orderDetailDto.getContact());
            if (StrParseUtil.NotEmpty(orderDetailDto.getPicpath())) {
                ImageLoaderFactory.getImageLoader().displayImage(orderDetailDto.getPicpath(), iv_order_img);
            }
            // Fields are written only when non-empty, so an empty value leaves the layout default,
            // or the text from the previous load on a refresh.
            if (StrParseUtil.NotEmpty(orderDetailDto.getStuname())) {
                tv_order_name.setText(orderDetailDto.getStuname());
            }
            if (StrParseUtil.NotEmpty(orderDetailDto.getSubject())) {
                // Subject codes "1" to "4" map to fixed labels; any other code leaves the field
                // unchanged.
                if (orderDetailDto.getSubject().equals("1")) {
                    tv_order_sub.setText("科目一");
                } else if (orderDetailDto.getSubject().equals("2")) {
                    tv_order_sub.setText("科目二") ;
                } else if (orderDetailDto.getSubject().equals("3")) {
                    tv_order_sub.setText("科目三") ;
                } else if (orderDetailDto.getSubject().equals("4")) {
                    tv_order_sub.setText("科目四") ;
                }
            }
            if (StrParseUtil.NotEmpty(orderDetailDto.getHour())) {
                tv_order_time.setText(orderDetailDto.getHour());
            }
            if (StrParseUtil.NotEmpty(orderDetailDto.getTraindate())) {
                tv_order_subj.setText(orderDetailDto.getTraindate());
            }
            // The review button shows only while the order has no comment, so after a review and
            // the reload in onActivityResult it disappears.
            if (StrParseUtil.NotEmpty(orderDetailDto.getComment())) {
                tv_order_relua.setText(orderDetailDto.getComment());
                rightTv.setVisibility(View.GONE);
            }else{
                rightTv.setVisibility(View.VISIBLE);
            }
            if (StrParseUtil.NotEmpty(orderDetailDto.getAddress())) {
                tv_order_car_adress.setText(orderDetailDto.getAddress());
            }
            if (StrParseUtil.NotEmpty(orderDetailDto.getAccessdate())) {
                tv_order_car_time.setText(orderDetailDto.getAccessdate());
            }

            if (StrParseUtil.NotEmpty(orderDetailDto.getPaytype())) {
                // Paytype "0" marks the order unpaid and shows the reminder button; "1" to "3"
                // name the payment method and hide it; other codes change neither.
                if (orderDetailDto.getPaytype().equals("0")) {
                    tv_order_carch_type.setText("未支付");
                    tv_order_pressformoney.setVisibility(View.VISIBLE);
                } else if (orderDetailDto.getPaytype().equals("1")) {
                    tv_order_carch_type.setText("微信支付");
                    tv_order_pressformoney.setVisibility(View.GONE);
                } else if (orderDetailDto.getPaytype().equals("2")) {
                    tv_order_carch_type.setText("支付宝支付");
                    tv_order_pressformoney.setVisibility(View.GONE);
                }else if (orderDetailDto.getPaytype().equals("3")) {
                    tv_order_carch_type.setText("线下支付");
                    tv_order_pressformoney.setVisibility(View.GONE);
                }
            }
            if (StrParseUtil.NotEmpty(orderDetailDto.getPrice())) {
                // The currency suffix is appended to the raw price string, e.g. "120" becomes
                // "120元".
                tv_order_carch_money.setText(orderDetailDto.getPrice()+"元");
            }
            if (StrParseUtil.NotEmpty(orderDetailDto.getPaytime())) {
                tv_order_carch_time.setText(orderDetailDto.getPaytime());
            }

        }
    }

    private void initClick() {
        tv_order_pressformoney.setOnClickListener(this);
        tv_order_call.setOnClickListener(this);
        tv_order_chat.setOnClickListener(this);
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only triggers if a successful reply produced a null DTO; the empty initial
                // DTO passes and sends a null id.
                if (orderDetailDto == null) {
                    ToastUtil.showToast("暂未获取到数据");
                    return;
                }
                Intent intent = new Intent(OrderDetailActivty.this, CoachStulaActivity.class);
                // The review screen gets the DTO's own id, not orderId; request code 0 is not
                // checked, since onActivityResult re-requests for any return.
                intent.putExtra("id", orderDetailDto.getId());
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_order_call:
                // The empty initial DTO has a null contact, so a tap before loading gets the
                // no-phone toast.
                if (orderDetailDto != null) {
                    String phone = orderDetailDto.getContact();
                    if (phone != null && !phone.equals("")) {
                        CallPhoneUtil.keyboardcall(this, phone);
                    } else {
                        ToastUtil.showToast("没有电话");
                    }
                } else {
                    ToastUtil.showToast("暂未获取到数据");
                }
                break;
            case R.id.tv_order_chat:
                if (orderDetailDto != null) {
                    String chatphone = orderDetailDto.getContact();
                    if (chatphone != null && !chatphone.equals("")) {
                        Intent intentchat = new Intent(this, ChatActivity.class);
                        intentchat.putExtra("titlecolor", "#faa24b");
                        // The contact phone number is used directly as the chat user id.
                        intentchat.putExtra("userId", chatphone);
                        startActivity(intentchat);
                    } else {
                        ToastUtil.showToast("暂未获取到数据");
                    }
                } else {
                    ToastUtil.showToast("暂未获取到数据");
                }
                break;
            case R.id.tv_order_pressformoney:
                // The reminder needs only a non-null DTO; the post itself uses orderId.
                if (orderDetailDto != null) {
                    pressformoney();
                } else {
                    ToastUtil.showToast("暂未获取到数据");
                }
                break;
        }
    }

    private void pressformoney() {
        AjaxParams params = new AjaxParams();
        params.put("oid", orderId);
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.ORDER_PRESS, params, new ProjectAjaxCallBack("加载中", this, true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject data = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(data)) {
                    ToastUtil.showToast("催款成功！");
                    // Disabling and relabeling survive the initData call below, which only resets
                    // the button's visibility and not its text or clickability.
                    tv_order_pressformoney.setClickable(false);
                    tv_order_pressformoney.setText("已催款");

                } else {
                    ToastUtil.showToast(NetUtil.getErrorMsg(data));
                }
                // Runs on both outcomes and re-applies the current DTO without a new fetch.
                initData();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity, whatever the request or result code, triggers a fresh fetch of
        // the order.
        request();
    }
}
