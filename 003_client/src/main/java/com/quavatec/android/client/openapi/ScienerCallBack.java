package com.quavatec.android.client.openapi;

/**
 * Implementers must supply every method. None of them takes arguments or returns a value.
 */
public interface ScienerCallBack {
    void errorCallBack$13462e();
    void foundDeviceCallBack$6cec8566();
    void connectCallBack$2ccdd677();
    void disconnectCallBack();
    void synPwdProgressCallBack$13462e();
    void synPwdSuccessCallBack$74d6313();
    void addAdminSuccessCallBack$1d44d55f();
    void setAdminKeyboardPasswordSuccessCallBack$74d6313();
    void unlockSuccessCallBack$6cec8566();
    void  setNormalUserPasswordSuccessCallBack();
    void  clearNormalUserPasswordSuccessCallBack();
    void  getLockVersionCallBack$13462e();

    void  readNormalUserPasswordSuccessCallBack$552c4e01();

    void  removeSingleNormalUserPasswordSuccessCallBack();

    void  calibationTimeSuccessCallBack();

    void  setDeletePasswordSuccessCallBack$552c4e01();
}
