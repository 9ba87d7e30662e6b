/*
 * Runs the account-cancellation flow from one shared instance. A full-screen dialog shows the
 * cancellation terms in a WebView, and a tick area must be checked before the confirm button will
 * proceed. Confirming fetches the warning texts and opens a second confirmation dialog, whose
 * positive button sends the cancellation request. Instance fields carry state between these steps:
 * doCancel updates the views found in showNoticeDialog, hadReadRegulation gates confirm, finish
 * switches confirm from cancelling to closing the activity, and finalDialogContent from
 * reconfirmAction becomes the closing text.
 */
package com.lannoria.common.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lannoria.platform.ZGSDKForLannoRia;
import com.lannoria.plugin.sdk.IVerifyListener;
import com.lannoria.plugin.sdk.ThirdSdkAdapter;
import com.lannoria.plugin.zgads.AdUtils;
import com.lannoria.service.IRequestCallback;
import com.lannoria.service.RequestApi;
import com.lannoria.service.RequestUtils;
import com.lannoria.zgsdk.R;
import com.lannoria.zgsdk.ZGSDK;
import com.zengamelib.utils.ZGSharedPreferences;
import com.zengamelib.widget.XToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZenAccountCancelRegulationDialog {
    private static ZenAccountCancelRegulationDialog mInstance;

    /**
     * Lazy singleton without synchronization; every dialog shown through it shares the fields
     * below.
     */
    public static ZenAccountCancelRegulationDialog getInstance() {
        if (mInstance == null) {
            mInstance = new ZenAccountCancelRegulationDialog();
        }
        return mInstance;
    }

    private ZenAccountCancelRegulationDialog() {
    }

    private WebView regulation;
    private ImageView cancelBtn;
    //确认按钮
    private Button confirmBtn;
    //覆盖在已读按钮上的icon
    private ImageView agreeCover;
    //查看已读的区域按钮
    private RelativeLayout readingStatue;
    //注销完成后显示的视图
    private LinearLayout finishView;
    private LinearLayout confirmLayout;
    private TextView finishDesc;

    //勾选已读后点击确认按钮，才会展示注销二次提醒
    private boolean hadReadRegulation = false;
    //是否已经完成注销的标识，如果是的话，确认按钮退出应用
    private boolean finish = false;

    private String AGREEMENT_URL = "micro/agreement/show";
    private static final String protocol = "cancellation";

    /**
     * Builds the terms dialog, shows it and returns it already visible. Each call finds the views
     * again and resets the tick state, but finish keeps whatever value it already has.
     */
    public AlertDialog showNoticeDialog(final Activity activity) {
        AlertDialog dialog = buildDialog(activity);
        // show() runs before setContentView so the AlertDialog has created its own content first;
        // the portrait or landscape layout then replaces that content.
        dialog.show();
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialog.setContentView(R.layout.zg_account_cancellation_regulations_dialog);
        } else {
            dialog.setContentView(R.layout.zg_account_cancellation_regulations_lan_dialog);
        }
        setDialogParams(dialog.getWindow());
        regulation = dialog.findViewById(R.id.zg_acrd_wv);
        confirmBtn = dialog.findViewById(R.id.zg_zcrd_blue_btn);
        cancelBtn = dialog.findViewById(R.id.zg_acrd_iv_back);
        readingStatue = dialog.findViewById(R.id.zg_acrd_cb);
        agreeCover = dialog.findViewById(R.id.zg_acrd_check);
        finishView = dialog.findViewById(R.id.zg_acrd_finish_area);
        confirmLayout = dialog.findViewById(R.id.zg_acrd_confirm_area);
        finishDesc = dialog.findViewById(R.id.tv_reconfirm_dialog_content);
        finishView.setVisibility(View.INVISIBLE);
        hadReadRegulation = false;
        agreeCover.setVisibility(View.INVISIBLE);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the tick is on, confirm only shows a warning. Before a cancellation
                // succeeds it asks for reconfirmation; after one has succeeded it closes the
                // activity.
                if (!hadReadRegulation) {
                    XToast.showToast(activity, R.string.zg_account_cancellation_warning_tips);
                    return;
                }
                if (!finish) {
                    reconfirmAction(activity);
                } else {
                    activity.finish();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        readingStatue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the tick. The cover icon's visibility is the source of truth and
                // hadReadRegulation mirrors it.
                if (agreeCover.getVisibility() == View.INVISIBLE) {
                    hadReadRegulation = true;
                    agreeCover.setVisibility(View.VISIBLE);
                } else if (agreeCover.getVisibility() == View.VISIBLE) {
                    hadReadRegulation = false;
                    agreeCover.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Removes these three named JavaScript interfaces before loading. The same three are
        // removed again before every link load handled below.
        regulation.removeJavascriptInterface("searchBoxJavaBridge_");
        regulation.removeJavascriptInterface("accessibility");
        regulation.removeJavascriptInterface("accessibilityTraversal");

        // The page URL is the WebView host path plus the common SDK query parameters, which
        // include protocol=cancellation.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("protocol", protocol);
        String extParam = ZGSDKForLannoRia.getCommonUrlParams(activity, "", paramMap);
        String url = RequestUtils.getZGSDKWebViewHostUrl(AGREEMENT_URL);
        url = url + "?" + extParam;
        regulation.loadUrl(url);
        WebSettings settings = regulation.getSettings();
        if (settings != null) {
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setUseWideViewPort(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setLoadWithOverviewMode(true);
            // setSavePassword is only called on API 18 and below.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                settings.setSavePassword(false);
            }
        }

        regulation.setWebChromeClient(new WebChromeClient());
        regulation.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.removeJavascriptInterface("searchBoxJavaBridge_");
                view.removeJavascriptInterface("accessibility");
                view.removeJavascriptInterface("accessibilityTraversal");
                view.loadUrl(url);
                return true;
            }
        });
        return dialog;
    }

    private AlertDialog buildDialog(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);// 不可以用“返回键”取消
        dialog.setCanceledOnTouchOutside(false);
        // 监听返回键
        dialog.setOnKeyListener((dialog1, keyCode, event) -> true);
        return dialog;
    }

    private void setDialogParams(Window window) {
        // A null window leaves the dialog at its default size; otherwise the dialog fills the
        // screen in both directions.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /**
     * Sends the cancellation request. On success it sets finish, clears the cached login info,
     * hides the terms, tick area and back icon, shows the finish area and relabels confirm, so the
     * next press closes the activity.
     */
    private void doCancel(final Activity activity) {
        new RequestApi().userAccountCancellation(activity, new IRequestCallback() {
            @Override
            public <T> void onFinished(T result, JSONObject jsObj) {
                finish = true;
                // The server's msg takes priority; an empty or missing msg falls back to the local
                // success text.
                String msg = jsObj.optString("msg", "");
                if (TextUtils.isEmpty(msg)) {
                    msg = activity.getString(R.string.zg_account_cancellation_logout_success);
                }
                ThirdSdkAdapter.ThirdSdkAdapterUtils.removeCacheLoginInfo(activity);
                XToast.showToast(activity, msg);
                if (regulation != null) {
                    regulation.setVisibility(View.INVISIBLE);
                }
                if (finishView != null) {
                    finishView.setVisibility(View.VISIBLE);
                }
                if (confirmLayout != null) {
                    confirmLayout.setVisibility(View.INVISIBLE);
                }
                if (confirmBtn != null) {
                    confirmBtn.setText(R.string.zg_exit_game);
                }

                if (finishDesc != null) {
                    // Uses the tips2 text saved by reconfirmAction. When it is empty, the local
                    // text is shown with characters 74 to 115 styled gray, underlined and bold at
                    // 14sp, with no click action.
                    if (!TextUtils.isEmpty(finalDialogContent)) {
                        finishDesc.setText(finalDialogContent);
                    }else{
                        setSpan(activity, finishDesc, R.string.zg_account_cancellation_regulations_finish_dialog_desc, true,
                                R.color.cy_text_gray, 74, 115,
                                14, true, null);
                    }
                }

                if (cancelBtn != null) {
                    cancelBtn.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onError(String errorMsg) {
                // errorMsg may not be JSON. If parsing fails, jsonObject stays null and the
                // network-error text is shown instead.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(errorMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String msg = jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("msg"))
                        ? jsonObject.optString("msg") :
                        activity.getString(R.string.zg_account_logout_network_error_tips);
                XToast.showToast(activity, msg);
            }
        });
    }

    /**
     * Styles the range start..end of a string resource as a clickable span and puts the result on
     * textView. A start or end of -1 or less becomes 0 or the text length. textSize, in sp,
     * applies only when above 0, and a colorId of -1 keeps the text blue. start and end must lie
     * within the text, or setSpan throws IndexOutOfBoundsException.
     */
    public void setSpan(final Context context, TextView textView,
                        int resid, final boolean underLine, final int colorId,
                        int start, int end, int textSize, final boolean isBold,
                        final View.OnClickListener listener) {


        // A transparent highlight hides the tint Android draws over a pressed link.
        textView.setHighlightColor(ContextCompat.getColor(context, android.R.color.transparent));

        String text = context.getString(resid);
        SpannableString spannableString = new SpannableString(text);

        if (start <= -1) {
            start = 0;
        }
        if (end <= -1) {
            end = text.length();
        }
        if (textSize > 0) {
            // AbsoluteSizeSpan is given pixels here, so textSize is converted first: 14 sp at
            // scaledDensity 3.0 gives 42 px.
            spannableString.setSpan(new AbsoluteSizeSpan(sp2px(context, textSize)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        int color = Color.BLUE;
                        if (colorId != -1) {
                            color = ContextCompat.getColor(context, colorId);
                        }
                        ds.setColor(color);
                        ds.setUnderlineText(underLine);
                        if (isBold) {
                            ds.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                        }
                    }
                }
                , start, end
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        textView.setText(spannableString);
        // LinkMovementMethod routes taps to the ClickableSpan; without it onClick never fires.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private int sp2px(Context mContext, float spValue) {
        // Rounds by adding 0.5 before the int cast truncates: 15 * 1.5 = 22.5, plus 0.5 gives 23.
        return (int) (spValue * mContext.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    private final String SP_FILE_NAME_CANCELLATION_CONFIG = "cancellation_config";
    private final String SP_TAG_TIPS_DIALOG_CONTENT = "tips_content";
    private final String SP_TAG_FINAL_DIALOG_CONTENT = "final_content";
    /**
     * Set by reconfirmAction and read on doCancel's success path as the finish text.
     */
    private String finalDialogContent;


    /**
     * Fetches the warning texts, then shows the second confirmation dialog with tips1 and wires
     * its positive button to doCancel.
     */
    private void reconfirmAction(final Activity activity) {
        new RequestApi().getCancellationTips(activity, null, new IRequestCallback() {
            @Override
            public <T> void onFinished(T result, JSONObject jsObj) {
                String tipsContent = jsObj.optString("tips1", "");
                SharedPreferences sp = ZGSharedPreferences.getInstance().getSP(ZGSDK.getInstance().getContext(), SP_FILE_NAME_CANCELLATION_CONFIG
                        , Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = null;
                // Non-empty server text is cached, and empty text falls back to the cached copy.
                // For example, with tips1 empty and tips2 "X", tipsContent comes from the cache
                // and "X" is stored.
                if (!TextUtils.isEmpty(tipsContent)) {
                    editor = sp.edit();
                    editor.putString(SP_TAG_TIPS_DIALOG_CONTENT, tipsContent);
                } else {
                    tipsContent = sp.getString(SP_TAG_TIPS_DIALOG_CONTENT, "");
                }

                finalDialogContent = jsObj.optString("tips2", "");
                if (!TextUtils.isEmpty(finalDialogContent)) {
                    if (editor == null) {
                        editor = sp.edit();
                    }
                    editor.putString(SP_TAG_FINAL_DIALOG_CONTENT, finalDialogContent);
                }else{
                    finalDialogContent = sp.getString(SP_TAG_FINAL_DIALOG_CONTENT, "");
                }
                // One editor collects both writes and is applied once, and only when at least one
                // new value arrived.
                if (editor != null) {
                    editor.apply();
                }

                ZenAccountCancelRegulationSecondConfirmDialog.getInstance().setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doCancel(activity);
                    }
                });

                // Copied into a local because tipsContent is reassigned above, and the lambda may
                // only capture an effectively final variable.
                String finalTipsContent = tipsContent;
                // The dialog is shown through runOnMainThread, and so is the error toast below.
                AdUtils.runOnMainThread(() -> ZenAccountCancelRegulationSecondConfirmDialog.getInstance()
                        .showDialog(activity, finalTipsContent));
            }

            @Override
            public void onError(String errorMsg) {
                AdUtils.runOnMainThread(() -> XToast.showToast(activity, "出现问题了，请稍后重试！"));
            }
        });
    }

    private void pullUpVerifyDialog(final Activity activity) {
        JSONObject object = new JSONObject();
        try {
            object.put("isSafeVerify", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ZGVerifyDialog().showRealNameDialog(activity, 1, object, new IVerifyListener() {
            @Override
            public void verifySuccess(int state, JSONObject jsonObject) {
                AdUtils.runOnMainThread(() -> doCancel(activity));
            }

            @Override
            public void verifyFailure(String errorMsg) {
                AdUtils.runOnMainThread(() -> XToast.showToast(activity, errorMsg));
            }

            @Override
            public void verifyCancel(String s) {

            }
        });
    }
}
