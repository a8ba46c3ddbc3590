package com.e_i.presse.core.webservice

import com.ei.webservice.WebServiceResponseInterface
import com.ei.webservice.json.JSONParser
import com.google.gson.Gson

/*
This class is the base class of the Json parser, containing some useful method to deal with a Json string.

For now it uses internally a gson object to parse the Json string.
 */
abstract class JsonParserBase<T : WebServiceResponseInterface> : JSONParser<T>() {
    override fun parseWebServiceResponse(response: String) {
        // The cast is unchecked, so getWSResponseClass must return the class of T.
        webServiceResponse = gson.fromJson(response, getWSResponseClass()) as T
    }

    // The gson object is created lazily on first use
    val gson get(): Gson {
        // createGson runs only on first access; later reads reuse that instance.
        if (_gson == null) {
            _gson = createGson()
        }
        return _gson!!
    }

    // You can override this method to configure your gson, e.g. if you want to use fields with annotation "@Expose",
    // or if you want to force some default cases.
    open fun createGson(): Gson {
        return Gson()
    }

    private var _gson: Gson? = null
}
