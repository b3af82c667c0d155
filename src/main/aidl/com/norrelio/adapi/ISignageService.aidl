package com.norrelio.adapi;

/**
 * The console's SignageService, which NorreLioSignageService binds to.
 */
interface ISignageService {
    int getRemoteVersion();
    String getMagicToken(String packageName);
    void requestPermission(String permission, int requestCode);
    void saveBugReport(String filePath);
}
