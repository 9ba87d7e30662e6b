/*
 * The one callback through which every placement answers the game: a code, a message and an
 * optional extra JSON text.
 */
package com.lannoria.plugin.zgads;

/**
 * How a placement answers the game. code: -8 init done, 1 shown, 2 banner closed, 3 closed,
 * 4 clicked, 5 rewarded, 6 not shown (not ready, bad request or load failure), 14/15 SDK init
 * succeeded/failed, 16 removed. extra is the report extra of AdUtils.buildReportExtra, or null.
 */
public interface IAdPluginCallBack {
    void onFinish(int code, String msg, String extra);
}
