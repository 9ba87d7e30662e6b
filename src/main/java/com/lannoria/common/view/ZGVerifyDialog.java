/*
 * Builds an AlertDialog from the zg_real_name_dialog layout that back and outside touches can't
 * close, so the user must press confirm or cancel. The confirm handler gathers the trimmed inputs,
 * the type and every key of extra into one map and posts it to user/realname through RequestApi.
 * The server's answer or error then goes to the listener.
 */
package com.lannoria.common.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.lannoria.plugin.sdk.IVerifyListener;
import com.lannoria.service.IRequestCallback;
import com.lannoria.service.RequestApi;
import com.lannoria.zgsdk.R;
import com.zengamelib.log.ZGLog;
import com.zengamelib.utils.JSONUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Real-name form (name and id number). Confirm sends them with the given extras to the server
 * and answers verifySuccess or verifyFailure; cancel answers verifyCancel.
 */
public class ZGVerifyDialog {
    private static final String TAG = "ZGVerifyDialog";

    public void showRealNameDialog(final Activity activity, final int type, final JSONObject extra,
                                   final IVerifyListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.zg_real_name_dialog, null);
        final EditText nameEt = view.findViewById(R.id.zg_real_name_et_name);
        final EditText idEt = view.findViewById(R.id.zg_real_name_et_id);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.zg_real_name_title)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.zg_confirm, (dialog, which) -> {
                    Map<String, Object> params = new HashMap<>();
                    params.put("name", nameEt.getText().toString().trim());
                    params.put("idNumber", idEt.getText().toString().trim());
                    // Set before extra is copied, so an extra key named name, idNumber or type
                    // replaces the form's value.
                    params.put("type", type);
                    if (extra != null) {
                        Iterator<String> keys = extra.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            params.put(key, extra.opt(key));
                        }
                    }
                    new RequestApi().post("user/realname", params, new IRequestCallback() {
                        @Override
                        public <T> void onFinished(T result, JSONObject response) {
                            // The caller gets back its own type together with the raw response
                            // object.
                            listener.verifySuccess(type, response);
                        }

                        @Override
                        public void onError(String errorInfo) {
                            ZGLog.e(TAG, "实名认证失败: " + errorInfo);
                            // The error text may be JSON: when string2JSON gives a non-null object
                            // with msg, that message is passed on, otherwise the raw text, e.g.
                            // {"msg":"bad id"} yields bad id.
                            JSONObject json = JSONUtils.string2JSON(errorInfo);
                            String msg = json != null && json.has("msg") ? json.optString("msg") : errorInfo;
                            listener.verifyFailure(msg);
                        }
                    });
                })
                .setNegativeButton(R.string.zg_cancel, (dialog, which) -> listener.verifyCancel("cancel"))
                .show();
    }
}
