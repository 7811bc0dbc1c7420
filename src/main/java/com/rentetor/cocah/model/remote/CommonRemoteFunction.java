/*
 * Wraps the app's backend calls as static methods: picture upload, verification code, login,
 * registration, profile edits, friend management and quiz records. Each method fills an
 * AjaxParams, posts it through the shared FinalHttp instance to a URL constant from
 * FinalHttpFactory, and handles the reply in an anonymous ProjectAjaxCallBack subclass. Each
 * onSuccess calls super.onSuccess, parses the body with NetUtil.getJsonObject and tests
 * NetUtil.getStatus. On a good status it hands the caller one String through CallBack: the raw
 * body, the "data" field, a derived path or an empty string. In most methods a bad status shows
 * NetUtil.getErrorMsg as a toast. The class keeps no fields, so calls share no state, and results
 * reach the caller only through the callback after the response arrives.
 */
package com.rentetor.cocah.model.remote;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;

import com.rentetor.cocah.model.net.FinalHttpFactory;
import com.rentetor.cocah.model.net.NetUtil;
import com.rentetor.cocah.model.net.ProjectAjaxCallBack;
import com.rentetor.cocah.util.LogUtil;
import com.rentetor.cocah.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Holds only static methods and two nested callback interfaces, so it is used without creating an
 * instance. Every method takes an Activity (or a Context) only to hand it to ProjectAjaxCallBack.
 */
public class CommonRemoteFunction {


    /*************
     * 网络请求返回一个String结果接口
     *************/
    public interface CallBack {
        /**
         * Called only from inside onSuccess, and only when NetUtil.getStatus accepts the reply.
         * What the String holds depends on the method: the whole response body, the "data" value
         * as JSON text, a path, or "" when the call only signals completion.
         */
        void successBackWithString(String result);
    }

    /*************
     * 网络请求返回一个List结果接口
     *************/
    public interface CallBackWithList {
        /**
         * No method shown here calls it; each method reports through CallBack with a String, and
         * callers parse lists from that String themselves.
         */
        void successBackWithList(List resultList);
    }

    /**************
     * 上传图片
     *************/
    public static void upLoadPic(final String photoPath, Activity activity, final CallBack callBack) throws FileNotFoundException {
        // upload
        AjaxParams params = new AjaxParams();
        // The File is built from photoPath without checking that it exists. BitmapFactory below
        // opens the same path by its absolute form, so the upload and the size probe read the same
        // file.
        final File file = new File(photoPath);
        params.put("Filedata", file);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // 只解码尺寸，结果在 options.outWidth / outHeight 中
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // BitmapFactory leaves outWidth and outHeight unset or negative when the file cannot be
        // decoded as an image. This guard sends the real size only when both are positive, e.g.
        // 640 and 480 become "640" and "480". Otherwise it falls back to "100" by "100", so the
        // server still receives both fields.
        if (options.outWidth > 0 && options.outHeight > 0) {
            int width = options.outWidth;
            int height = options.outHeight;
            params.put("width", width + "");
            params.put("height", height + "");
        } else {
            params.put("width", "100");
            params.put("height", "100");
        }
        // Posts to UP_LOAD_PIC with an empty first argument to ProjectAjaxCallBack, where the
        // other methods pass a label or the caller's type. FinalHttp delivers the reply later
        // through onSuccess or the inherited failure handling.
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.UP_LOAD_PIC, params, new ProjectAjaxCallBack("", activity, true) {
            @Override
            public void onSuccess(Object t) {
                // super.onSuccess runs before any parsing, so whatever the parent class does on
                // success happens even when the status check below fails.
                super.onSuccess(t);
                // Converts the raw reply with toString before parsing, because FinalHttp hands the
                // body over as a plain Object.
                JSONObject jsonObject = NetUtil.getJsonObject(t.toString());
                // A rejected status simply ends the handler here: this upload overload shows no
                // toast and does not call the callback, so the caller never hears about the
                // failure.
                if (NetUtil.getStatus(jsonObject)) {
                    // The picture path lives inside the nested "data" object. If the server sends
                    // no such object, optJSONObject returns null. optString returns "" when
                    // "picpath" is missing, so a present but incomplete object still yields a
                    // String.
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (callBack != null) {
                        callBack.successBackWithString(data.optString("picpath"));
                    }
                }
            }

        });

    }

    /**
     * Same upload as the three-argument overload, but the caller's type string becomes the first
     * ProjectAjaxCallBack argument, and the reply is logged. Width and height are sent exactly as
     * BitmapFactory reports them, with no 100-by-100 fallback for an undecodable file.
     */
    public static void upLoadPic(final String photoPath, Activity activity, final CallBack callBack, String type) throws FileNotFoundException {
        // upload
        AjaxParams params = new AjaxParams();
        final File file = new File(photoPath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);
        params.put("Filedata", file);
        // Numbers become strings by concatenating with "", because AjaxParams stores String
        // values. An image of 1080 by 1920 sends "1080" and "1920".
        params.put("width", options.outWidth + "");
        params.put("height", options.outHeight + "");
        // The type argument replaces the empty string used by the first overload; it reaches only
        // ProjectAjaxCallBack, not the request parameters.
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.UP_LOAD_PIC, params, new ProjectAjaxCallBack(type, activity, true) {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                JSONObject jsonObject = NetUtil.getJsonObject(t.toString());
                LogUtil.d(t.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (callBack != null) {
                        callBack.successBackWithString(data.optString("picpath"));
                    }
                }
            }

            // The override only delegates to the parent, so failure handling is the same as in an
            // overload without it. Code added here would run for transport failures, which never
            // reach onSuccess.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }

        });

    }

    /**************
     * 上传图片，返回 picpath&showpath
     *************/
    public static void upLoadPic2(final String photoPath, Activity activity, final CallBack callBack, String type) throws FileNotFoundException {
        // upload
        AjaxParams params = new AjaxParams();
        // Builds the same request as the four-argument upLoadPic. It differs only in what it hands
        // the callback: both returned paths instead of one.
        final File file = new File(photoPath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);
        params.put("Filedata", file);
        params.put("width", options.outWidth + "");
        params.put("height", options.outHeight + "");
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.UP_LOAD_PIC, params, new ProjectAjaxCallBack(type, activity, true) {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                JSONObject jsonObject = NetUtil.getJsonObject(t.toString());
                LogUtil.d(t.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (callBack != null) {
                        // optString gives "" for a missing key, so the two paths are never null
                        // when joined below.
                        String picPath = data.optString("picpath");
                        String showPath = data.optString("showpath");
                        // Joins the two paths with "&". For "a.jpg" and "b.jpg" the caller
                        // receives "a.jpg&b.jpg". If both keys are missing it receives just "&".
                        // Callers split on the first "&", so a path that itself contains "&"
                        // cannot be told apart.
                        callBack.successBackWithString(picPath + "&" + showPath);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }

        });

    }

    /**
     * 获取验证码
     *
     * @param phoneNum
     * @param activity
     * @param callBack
     */
    public static void getCodeAction(String phoneNum, Activity activity, final CallBack callBack) {
        // The phone number goes out under the single key "mobile"; no other parameter is sent.
        AjaxParams params = new AjaxParams();
        params.put("mobile", phoneNum);
        // "加载中" means "loading" and is passed to ProjectAjaxCallBack as its first argument, as in
        // most methods below.
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.GET_CODE_URL, params, new ProjectAjaxCallBack("加载中", activity, true) {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                JSONObject jsonObject = NetUtil.getJsonObject(t.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    // optString turns whatever "data" holds into its string form. A nested object
                    // or array arrives as JSON text, and a missing field arrives as "".
                    String str = jsonObject.optString("data");
                    if (callBack != null) {
                        callBack.successBackWithString(str);
                    }
                } else {
                    // On a rejected status the server's error message is shown as a toast, and the
                    // callback is not called. The caller therefore gets no signal beyond the toast
                    // and must not wait for one.
                    String errorMsg = NetUtil.getErrorMsg(jsonObject);
                    ToastUtil.showToast(errorMsg);
                }
            }

        });
    }

    /**
     * 普通登录
     *
     * @param loginName
     * @param password
     * @param activity
     * @param callBack
     */
    public static void loginPost(final String loginName, String password,
                                 Activity activity, final CallBack callBack) {
        // Login sends two fields. The reply body is handed back unparsed, so the caller extracts
        // user data from the full JSON text itself.
        AjaxParams postParam = new AjaxParams();
        postParam.put("mobile", loginName);
        // The value passed as password is sent under the key "code", not under a password key.
        // Renaming the key changes what the login endpoint receives.
        postParam.put("code", password);
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.LOGIN_URL,
                postParam, new ProjectAjaxCallBack("加载中", activity, true) {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject jsonObject = NetUtil.getJsonObject(t
                                .toString());
                        // Logs the full body at error level before the status check, so failed
                        // logins are logged too. The second log below covers only successful ones.
                        LogUtil.e(">>>>>>>" + t.toString());
                        if (NetUtil.getStatus(jsonObject)) {

                            LogUtil.d(t.toString());
                            // 登录成功
                            if (callBack != null) {
                                // Passes the whole response body rather than "data", so the caller
                                // sees status fields as well as user data.
                                callBack.successBackWithString(t.toString());
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    /**
     * 二维码登录
     *
     * @param studentId
     * @param dn
     * @param activity
     * @param callBack
     */
    public static void scanLoginPost(final String studentId, String dn,
                                     Activity activity, final CallBack callBack) {
        // QR-code login maps studentId to the key "uid" and dn to the key "sn". The keys differ
        // from the parameter names, so keep them as they are when renaming arguments.
        AjaxParams postParam = new AjaxParams();
        postParam.put("uid", studentId);
        postParam.put("sn", dn);
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.SCANLOGIN_URL,
                postParam, new ProjectAjaxCallBack("加载中", activity, true) {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject jsonObject = NetUtil.getJsonObject(t
                                .toString());
                        if (NetUtil.getStatus(jsonObject)) {

                            LogUtil.d(t.toString());
                            // 登录成功
                            if (callBack != null) {
                                // Like loginPost, success returns the complete body text for the
                                // caller to parse.
                                callBack.successBackWithString(t.toString());
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    /**
     * 注册
     *
     * @param userName
     * @param gender
     * @param phone
     * @param pwd
     * @param code
     * @param activity
     * @param callBack
     */
    public static void registerPost(String userName, String gender,
                                    String phone, String pwd, String code, Activity activity,
                                    final CallBack callBack) {
        // Registration posts six fields. The caller supplies five of them and the sixth, "incity",
        // is fixed. Success carries no data: the callback receives "".
        AjaxParams postParam = new AjaxParams();
        postParam.put("truename", userName);
        // Gender is encoded by comparing with the literal "男". That exact string sends "1"; any
        // other value, including null or "女", sends "2", because "男".equals(null) is false.
        postParam.put("gender", "男".equals(gender) ? "1" : "2");
        postParam.put("username", phone);
        postParam.put("password", pwd);
        postParam.put("code", code);
        // The city field is a constant, so every registration sends the same "incity" value
        // whatever the user's location.
        postParam.put("incity", "310100");
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.REGISTER_URL,
                postParam, new ProjectAjaxCallBack("加载中", activity, true) {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject jsonObject = NetUtil.getJsonObject(t
                                .toString());
                        if (NetUtil.getStatus(jsonObject)) {
                            if (callBack != null) {
                                callBack.successBackWithString("");
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    /**
     * 首次三方登录绑定接口
     *
     * @param username 昵称
     * @param gender 性别
     * @param bindphone 绑定手机号
     * @param password 密码
     * @param verifyCode 验证码
     * @param headPortrait 头像
     * @param openid openid
     * @param source 类型
     * @param activity
     * @param callBack
     */
    public static void registerBoundPost(String username, String gender,
            String bindphone, String password, String verifyCode,
            String headPortrait, String openid, String source,
            Activity activity, final CallBack callBack) {
        // Binds a third-party login to a phone account. Nine fields are sent: the caller's
        // argument names map to different keys, e.g. username goes as "nickname", headPortrait as
        // "picpath" and source as "type".
        AjaxParams postParam = new AjaxParams();
        postParam.put("mobile", bindphone);
        postParam.put("password", password);
        postParam.put("nickname", username);
        // Uses the same gender rule as registerPost: only "男" becomes "1", anything else becomes
        // "2".
        postParam.put("gender", "男".equals(gender) ? "1" : "2");
        postParam.put("picpath", headPortrait);
        postParam.put("incity", "310100");
        postParam.put("openid", openid);
        // verifyCode is sent as "code" just below. The same key carries the login value in
        // loginPost and the code in registerPost.
        postParam.put("type", source);
        postParam.put("code", verifyCode);
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.API_BOUND,
                postParam, new ProjectAjaxCallBack("加载中", activity, true) {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject jsonObject = NetUtil.getJsonObject(t
                                .toString());
                        if (NetUtil.getStatus(jsonObject)) {

                            if (callBack != null) {
                                // Binding success, like registration, reports only completion
                                // through an empty string.
                                callBack.successBackWithString("");
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    /**
     * 忘记密码
     *
     * @param phone
     * @param pwd
     * @param code
     * @param activity
     * @param callBack
     */
    public static void forgetPwdPost(String phone, String pwd, String code,
                                     Activity activity, final CallBack callBack) {
        // Password reset identifies the account by the key "username", holding the phone number,
        // unlike the "mobile" key used by getCodeAction and loginPost.
        AjaxParams postParam = new AjaxParams();
        postParam.put("username", phone);
        postParam.put("password", pwd);
        postParam.put("code", code);

        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.FORGET_PWD_URL,
                postParam, new ProjectAjaxCallBack("加载中", activity, true) {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject jsonObject = NetUtil.getJsonObject(t
                                .toString());
                        if (NetUtil.getStatus(jsonObject)) {
                            if (callBack != null) {
                                // The empty string only signals that the server accepted the
                                // reset; nothing from the reply is passed on.
                                callBack.successBackWithString("");
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    /**
     * 修改密码
     *
     * @param newPwd
     * @param pwd
     * @param activity
     * @param callBack
     */
    public static void repairPwdPost(String newPwd, String pwd,
                                     Activity activity, final CallBack callBack) {
        // Sends the new and the current password under "newPwd" and "pwd". No account id is added
        // here, so the request relies on whatever session ProjectAjaxCallBack or FinalHttp
        // carries.
        AjaxParams postParam = new AjaxParams();
        postParam.put("newPwd", newPwd);
        postParam.put("pwd", pwd);
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.REPAIR_PWD_URL,
                postParam, new ProjectAjaxCallBack("加载中", activity, true) {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject jsonObject = NetUtil.getJsonObject(t
                                .toString());
                        if (NetUtil.getStatus(jsonObject)) {
                            if (callBack != null) {
                                // Unlike the other profile updates, this one returns the whole
                                // response body to the caller.
                                callBack.successBackWithString(t.toString());
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    /**
     * 修改昵称
     *
     * @param params
     * @param activity
     * @param callBack
     */
    public static void repairPerMsgRequest(AjaxParams params,
                                           Activity activity, final CallBack callBack) {
        // The caller builds the AjaxParams, so the field names for the nickname update live in the
        // calling code, not here. This method only posts them and turns the status into a callback
        // or a toast.
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.UPDATE_NICKNAME_URL,
                params, new ProjectAjaxCallBack("加载中", activity, true) {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject jsonObject = NetUtil.getJsonObject(t
                                .toString());
                        if (NetUtil.getStatus(jsonObject)) {
                            if (callBack != null) {
                                // Success yields "", so a caller that needs the new nickname must
                                // keep its own copy.
                                callBack.successBackWithString("");
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    /**
     * 更新头像
     *
     * @param params
     * @param activity
     * @param callBack
     */
    public static void repairHeadRequest(AjaxParams params, Activity activity,
                                         final CallBack callBack) {
        // Same shape as repairPerMsgRequest, aimed at UPDATE_HEAD_URL. Callers typically first run
        // upLoadPic to get a picture path, then place it in params.
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.UPDATE_HEAD_URL,
                params, new ProjectAjaxCallBack("加载中", activity, true) {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject jsonObject = NetUtil.getJsonObject(t
                                .toString());
                        if (NetUtil.getStatus(jsonObject)) {
                            if (callBack != null) {
                                callBack.successBackWithString("");
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    // 更新背景图片
    public static void repairHeadBgRequest(AjaxParams args,
                                           Activity activity, final CallBack callBack) {
        // Posts caller-built params to the background-image endpoint. The parameter is named args,
        // but handling matches the other update methods: "" on success, toast on failure.
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.UPDATE_HEAD_BG_URL,
                args, new ProjectAjaxCallBack("加载中", activity, true) {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject jsonObject = NetUtil.getJsonObject(t
                                .toString());
                        if (NetUtil.getStatus(jsonObject)) {
                            if (callBack != null) {
                                callBack.successBackWithString("");
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    /**
     * 更新地址
     *
     * @param params
     * @param activity
     * @param callBack
     */
    public static void repairAddressRequest(AjaxParams params,
                                            Activity activity, final CallBack callBack) {
        // Posts caller-built address fields; the result reports only success or failure, through
        // "" or a toast.
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.UPDATE_ADDRESS_URL,
                params, new ProjectAjaxCallBack("加载中", activity, true) {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject jsonObject = NetUtil.getJsonObject(t
                                .toString());
                        if (NetUtil.getStatus(jsonObject)) {
                            if (callBack != null) {
                                callBack.successBackWithString("");
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    /**
     * 更新性别
     *
     * @param params
     * @param activity
     * @param callBack
     */
    public static void repairGenderRequest(AjaxParams params,
                                           Activity activity, final CallBack callBack) {
        // The caller encodes gender in params itself; the "男"-to-"1" mapping used by the
        // registration methods is not applied here.
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.UPDATE_GENDER_URL,
                params, new ProjectAjaxCallBack("加载中", activity, true) {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject jsonObject = NetUtil.getJsonObject(t
                                .toString());
                        if (NetUtil.getStatus(jsonObject)) {
                            if (callBack != null) {
                                callBack.successBackWithString("");
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    /***
     *  身份认证
     */
    public static void authIdentityRequest(AjaxParams params,
                                           Activity activity, final CallBack callBack) {
        // Identity verification forwards the caller's params unchanged, and success carries no
        // data beyond the empty string.
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.AUTH_INFO_URL,
                params, new ProjectAjaxCallBack("加载中", activity, true) {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject jsonObject = NetUtil.getJsonObject(t
                                .toString());
                        if (NetUtil.getStatus(jsonObject)) {
                            if (callBack != null) {
                                callBack.successBackWithString("");
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    /**
     * 查找昵称
     *
     * @param nickName
     * @param activity
     * @param callBack
     */
    public static void searchUserRequest(String nickName, String uid,
                                         Activity activity, final CallBack callBack) {
        // Search sends the keyword with the searching user's uid and asks for page "1" with limit
        // "100". The callback receives the "data" field as text.
        AjaxParams postParam = new AjaxParams();
        postParam.put("keyword", nickName);
        postParam.put("uid", uid);
        // Paging is fixed: only the first page is requested, so results past the page size are
        // never fetched by this method.
        postParam.put("limit", "100");
        postParam.put("page", "1");

        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.SEARCH_USER,
                postParam, new ProjectAjaxCallBack("加载中", activity, true) {

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject jsonObject = NetUtil.getJsonObject(t.toString());
                        if (NetUtil.getStatus(jsonObject)) {
                            if (callBack != null) {
                                // The "data" field is passed on as JSON text for the caller to
                                // turn into a list.
                                callBack.successBackWithString(jsonObject.optString("data"));
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    /**
     * 添加好友
     *
     * @param uid
     * @param add
     * @param activity
     * @param callBack
     */
    public static void addFriendsRequest(String uid, String add,
                                         Activity activity, final CallBack callBack) {
        // Sends a friend request with "uid" and "add" exactly as given, and hands back the "data"
        // field on success.
        AjaxParams postParam = new AjaxParams();
        postParam.put("uid", uid);
        postParam.put("add", add);

        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.ADD_FRIEND,
                postParam, new ProjectAjaxCallBack("加载中", activity, true) {

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        // Logs the raw reply before parsing, so even unparseable bodies appear in
                        // the log.
                        LogUtil.d("addFriendsRequest>>>" + t.toString());
                        JSONObject jsonObject = NetUtil.getJsonObject(t.toString());
                        if (NetUtil.getStatus(jsonObject)) {
                            if (callBack != null) {
                                callBack.successBackWithString(jsonObject.optString("data"));
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    /**
     * 确认好友
     *
     * @param state
     * @param username
     * @param context
     * @param callBack
     */
    public static void confirmFriendsRequest(String state, String username, String id,
                                             Context context, final CallBack callBack) {
        // Takes a Context rather than an Activity and passes it straight to ProjectAjaxCallBack,
        // so it can be called from code that holds only a Context. username is sent as
        // "fusername"; state and id keep their own names.
        AjaxParams postParam = new AjaxParams();
        postParam.put("fusername", username);
        postParam.put("id", id);
        postParam.put("state", state);

        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.CONFIRM_FRIEND,
                postParam, new ProjectAjaxCallBack("加载中", context, true) {

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject jsonObject = NetUtil.getJsonObject(t.toString());
                        if (NetUtil.getStatus(jsonObject)) {
                            if (callBack != null) {
                                callBack.successBackWithString(jsonObject.optString("data"));
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    /**
     * 获取用户信息用户头像昵称
     *
     * @param uId
     * @param activity
     * @param callBack
     */
    public static void getUserInfo(String uId, Activity activity,
                                   final CallBack callBack) {
        // The key is "uId" with a capital I. The friend methods use "uid", so the spelling must
        // match this endpoint and not be unified.
        AjaxParams postParam = new AjaxParams();
        postParam.put("uId", uId);

        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.GET_USER_INFO,
                postParam, new ProjectAjaxCallBack("加载中", activity, true) {

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject jsonObject = NetUtil.getJsonObject(t.toString());
                        if (NetUtil.getStatus(jsonObject)) {
                            if (callBack != null) {
                                // Returns the entire body text, not just "data", matching
                                // loginPost's handling.
                                callBack.successBackWithString(t.toString());
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    /**
     * 获取用户信息 头像 昵称列表
     *
     * @param idList
     * @param activity
     * @param callBack
     */
    public static void getUserInfoList(List<String> idList, Activity activity,
                                       final CallBack callBack) {
        // Each id becomes an indexed key. For ["7", "9"] the request carries id[0]=7 and id[1]=9.
        // An empty list posts no fields at all, and idList must not be null because size() is
        // called on it.
        AjaxParams postParam = new AjaxParams();
        // Index order follows the list, so the reply can be matched to positions only if the
        // server keeps that order.
        for (int i = 0; i < idList.size(); i++) {
            postParam.put("id[" + i + "]", idList.get(i));
        }
        // The reply's "data" field, presumably the matching user entries, is handed back as JSON
        // text.
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.GET_USER_INFO_LIST,
                postParam, new ProjectAjaxCallBack("加载中", activity, true) {

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject jsonObject = NetUtil.getJsonObject(t.toString());
                        if (NetUtil.getStatus(jsonObject)) {
                            if (callBack != null) {
                                callBack.successBackWithString(jsonObject.optString("data"));
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    /**
     * 通讯录列表
     *
     * @param activity
     * @param callBack
     */
    public static void getContactList(Activity activity,
                                      final CallBack callBack) {
        AjaxParams postParam = new AjaxParams();

        // Posts an empty parameter set and passes false as the last ProjectAjaxCallBack argument,
        // where most user-triggered actions in this class pass true.
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.CONTACT_LIST,
                postParam, new ProjectAjaxCallBack("加载中", activity, false) {

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject jsonObject = NetUtil.getJsonObject(t.toString());
                        if (NetUtil.getStatus(jsonObject)) {
                            if (callBack != null) {
                                // The contact list arrives as the "data" text; the caller parses
                                // it.
                                callBack.successBackWithString(jsonObject.optString("data"));
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    /**
     * 申请列表
     *
     * @param activity
     * @param callBack
     */
    public static void getApplyFriend(Activity activity,
                                      final CallBack callBack) {
        AjaxParams postParam = new AjaxParams();

        // Fetches pending friend requests with no parameters, again passing false to
        // ProjectAjaxCallBack, like getContactList.
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.APPLY_FRIEND,
                postParam, new ProjectAjaxCallBack("加载中", activity, false) {

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject jsonObject = NetUtil.getJsonObject(t
                                .toString());
                        if (NetUtil.getStatus(jsonObject)) {
                            if (callBack != null) {
                                callBack.successBackWithString(jsonObject
                                        .optString("data"));
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    /**
     * 删除好友
     *
     * @param fid
     * @param name
     * @param activity
     * @param callBack
     */
    public static void deleteFriend(String fid, String name,
                                    Activity activity, final CallBack callBack) {
        // Removing a friend needs both the id, as "fid", and the name, as "fusername". On success
        // the caller gets the "data" field as text.
        AjaxParams postParam = new AjaxParams();
        postParam.put("fid", fid);
        postParam.put("fusername", name);
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.DELETE_FRIEND,
                postParam, new ProjectAjaxCallBack("加载中", activity, true) {

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject jsonObject = NetUtil.getJsonObject(t
                                .toString());
                        if (NetUtil.getStatus(jsonObject)) {
                            if (callBack != null) {
                                callBack.successBackWithString(jsonObject
                                        .optString("data"));
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    /**
     * Fetches a count with an empty request. The caller receives the whole body and reads the
     * number from it, since nothing is extracted here.
     */
    public static void getNum(Activity activity, final CallBack callBack) {
        AjaxParams postParam = new AjaxParams();
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.GET_MSG_NUM,
                postParam, new ProjectAjaxCallBack("加载中", activity, true) {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject jsonObject = NetUtil.getJsonObject(t
                                .toString());
                        if (NetUtil.getStatus(jsonObject)) {
                            if (callBack != null) {
                                // The full reply is passed on, so the caller's parsing must match
                                // the server's complete response layout.
                                callBack.successBackWithString(t.toString());
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    /**
     * 选择地址
     *
     * @param city
     * @param activity
     * @param callBack
     */
    public static void changeAddress(String city, Activity activity,
                                     final CallBack callBack) {
        // Sends one field, "city", and reports success as "". The new city is not echoed back, so
        // the caller must keep the value it sent.
        AjaxParams postParam = new AjaxParams();
        postParam.put("city", city);
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.CHANGE_ADDRESS_URL,
                postParam, new ProjectAjaxCallBack("加载中", activity, true) {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject jsonObject = NetUtil.getJsonObject(t
                                .toString());
                        if (NetUtil.getStatus(jsonObject)) {
                            if (callBack != null) {
                                callBack.successBackWithString("");
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    /**
     * 答题接口
     *
     * @param questionId
     * @param subject
     * @param cityId
     * @param cardType
     * @param activity
     * @param callBack
     */
    public static void questionnum(String questionId, String subject,
                                   String cityId, String cardType, String rid, String isTrue,
                                   Activity activity, final CallBack callBack) {
        // Records one answered question. All six values are sent as given, with no checks; isTrue
        // is a String, so the caller chooses its encoding.
        AjaxParams postParam = new AjaxParams();
        postParam.put("questionId", questionId);
        postParam.put("subject", subject);
        postParam.put("cityId", cityId);
        postParam.put("cardType", cardType);
        postParam.put("rid", rid);
        postParam.put("isTrue", isTrue);
        // Logs the built parameter set before posting, which shows the exact values sent for each
        // answer.
        LogUtil.d(">>>" + postParam);
        // Uses false as the last ProjectAjaxCallBack argument, as the other quiz-record calls do,
        // so frequent answer posts are handled differently from the user-triggered actions above.
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.API_QUESTIONRECORDER,
                postParam, new ProjectAjaxCallBack("加载中", activity, false) {

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject jsonObject = NetUtil.getJsonObject(t.toString());
                        if (NetUtil.getStatus(jsonObject)) {
                            if (callBack != null) {
                                callBack.successBackWithString("");
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    /**
     * 收藏和取消收藏
     *
     * @param questionId
     * @param is_del
     * @param activity
     * @param callBack
     */
    public static void bookmarkControl(String questionId, String is_del,
                                       Activity activity, final CallBack callBack) {
        // One endpoint both adds and removes a bookmark. is_del selects which and is sent
        // unchanged, so its accepted values are set by the server, not checked here.
        AjaxParams postParam = new AjaxParams();
        postParam.put("questionId", questionId);
        postParam.put("is_del", is_del);
        // Success reports "", so the caller updates its own bookmark state on its own.
        FinalHttpFactory.getFinalHttp().post(
                FinalHttpFactory.API_BOOKMARKCONTROL, postParam,
                new ProjectAjaxCallBack("加载中", activity, false) {

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject jsonObject = NetUtil.getJsonObject(t.toString());
                        if (NetUtil.getStatus(jsonObject)) {
                            if (callBack != null) {
                                callBack.successBackWithString("");
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    /***
     * 试卷记录
     */
    public static void examRecorder(String eid, String answers, String rid,
                                    Activity activity, final CallBack callBack) {
        // Submits a whole exam at once. answers is a single String, so the caller packs all
        // answers into one value before the call.
        AjaxParams postParam = new AjaxParams();
        postParam.put("eid", eid);
        postParam.put("answers", answers);
        postParam.put("rid", rid);
        // Logs parameters before posting and, in onSuccess, logs the raw reply, so a full exam
        // submission can be traced end to end.
        LogUtil.d("params>>>>>" + postParam);
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.API_EXAMRECORDER,
                postParam, new ProjectAjaxCallBack("加载中", activity, false) {

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        LogUtil.d("examRecorder>>>>>>>>>>>>" + t.toString());
                        JSONObject jsonObject = NetUtil.getJsonObject(t.toString());
                        if (NetUtil.getStatus(jsonObject)) {
                            if (callBack != null) {
                                callBack.successBackWithString("");
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    /**
     * Takes no arguments and posts an empty parameter set to CHANGE_ADDRESS_URL, the endpoint
     * changeAddress uses, passing "" to the callback when the status is accepted.
     */
    public static void xamRecorder(Activity activity, final CallBack callBack) {
        AjaxParams postParam = new AjaxParams();
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.CHANGE_ADDRESS_URL,
                postParam, new ProjectAjaxCallBack("加载中", activity, true) {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject jsonObject = NetUtil.getJsonObject(t
                                .toString());
                        if (NetUtil.getStatus(jsonObject)) {
                            if (callBack != null) {
                                callBack.successBackWithString("");
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

    /***
     * 删除错题
     * @param questionId
     * @param activity
     * @param callBack
     */
    public static void removeWrong(String questionId, Activity activity,
                                   final CallBack callBack) {
        // Removes one question from the wrong-answer list by its id. Like the other quiz calls, it
        // passes false to ProjectAjaxCallBack and reports only completion.
        AjaxParams postParam = new AjaxParams();
        postParam.put("questionId", questionId);
        // Success gives "", and a rejected status shows the server message as a toast without
        // calling back.
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.API_REMOVEWRONG,
                postParam, new ProjectAjaxCallBack("加载中", activity, false) {

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject jsonObject = NetUtil.getJsonObject(t.toString());
                        if (NetUtil.getStatus(jsonObject)) {
                            if (callBack != null) {
                                callBack.successBackWithString("");
                            }
                        } else {
                            String errorMsg = NetUtil.getErrorMsg(jsonObject);
                            ToastUtil.showToast(errorMsg);
                        }
                    }

                });
    }

}
