/*
 * Wraps any failure raised while saving a download as a WebServiceException.
 */
package com.e_i.presse.webservice

import com.ei.webservice.exceptions.WebServiceException

class DownloadException(exception: Throwable) : WebServiceException(exception)
