/*
 * XML parser for the vote reply, adding nothing to XmlParserBase beyond fixing its result type to
 * String.
 */
package com.e_i.presse.webservice.editorial.gsoc

import com.e_i.presse.core.webservice.XmlParserBase

class SendSurveyVoteParser : XmlParserBase<String>()
