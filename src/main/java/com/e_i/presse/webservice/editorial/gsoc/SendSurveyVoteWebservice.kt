/*
 * Submits a survey vote through the XML webservice base. It sends the survey id and option
 * position as parameters and tells a caller-supplied Listener once the reply has been parsed.
 */
package com.e_i.presse.webservice.editorial.gsoc

import com.e_i.presse.webservice.XmlWebserviceBase
import com.ei.webservice.WebServiceListener

class SendSurveyVoteWebservice(surveyId: String, optionPosition: String, listener: Listener) : XmlWebserviceBase<SendSurveyVoteParser>("Code_WS=WS_Voter", listener) {

    init {
        addParameter("pSondageId", surveyId)
        addParameter("pOptionPosition", optionPosition)
    }

    override fun getParser(): SendSurveyVoteParser {
        return SendSurveyVoteParser()
    }

    /**
     * The parsed content is ignored. Success only calls sendSurveyParsed, and only when the stored
     * listener implements Listener; any other listener gets no callback here.
     */
    override fun handleParserSuccess(parser: SendSurveyVoteParser?) {
        (wsListener as? Listener)?.sendSurveyParsed()
    }

    interface Listener : WebServiceListener {
        fun sendSurveyParsed()
    }

}
