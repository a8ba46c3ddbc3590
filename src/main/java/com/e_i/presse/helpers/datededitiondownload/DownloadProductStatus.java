package com.e_i.presse.helpers.datededitiondownload;

public enum DownloadProductStatus
{
    STARTING,       // Download begins, receives DownloadCanceller

    LOADING,        // Downloading data, receives progress percentage

    THUMBNAIL_LOADED, // Image preview downloaded, receives DownloadCanceller

    UNPACKING,      // Extracting downloaded files

    SUCCESS,        // Step completed successfully

    /**
     * ERROR is the only status whose factory sets a message.
     */
    ERROR
}
