/*
 * Listener for downloads: reports start with a total, progress against that total, then the
 * finished file and name.
 */
package com.ei.webservice;

import java.io.File;

public interface WebServiceDownloadListener extends WebServiceListener  {
    public void onDownloadProgress(WebService method, int i, int total);
    public void onDownloadStart(WebService method, int total);
    public void onDownloadFinished(WebService method, File file, String name);
}
