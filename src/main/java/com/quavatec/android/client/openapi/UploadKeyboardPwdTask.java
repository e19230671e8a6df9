/*
 * Runnable that uploads the shared API object's keyboard-password data in one request and logs the
 * JSON reply under the API's tag and debug flag.
 */
package com.quavatec.android.client.openapi;

import com.quavatec.android.client.service.Mylog;

final class UploadKeyboardPwdTask implements Runnable {

    private ScienerAPI api;

    UploadKeyboardPwdTask(ScienerAPI scienerAPI) {
        this.api = scienerAPI;
    }

    public final void run() {
        // The list and builders are converted to strings when run executes. Content added after
        // the task is created is therefore still sent.
        String uploadKeyboardPwd = RequestUtils.uploadKeyboardPwd(this.api.clientId, this.api.accessToken, this.api.lockId, -1, this.api.fourKeyboardPwdList.toString(), this.api.timeControlTbBuilder.toString(), this.api.positionBuilder.toString(), this.api.checkDigitBuilder.toString());
        Mylog.i(ScienerAPI.TAG, "上传键盘密码返回的json:" + uploadKeyboardPwd, ScienerAPI.debug);
    }
}
