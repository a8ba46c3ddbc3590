/*
 * Cuts text into consecutive chunks no longer than the platform's TextToSpeech input limit, so
 * each chunk can be spoken on its own.
 */
package com.evdarix.lib.pdfreader.speech

import android.os.Build
import android.speech.tts.TextToSpeech
import androidx.annotation.RequiresApi

class TextSplitter {

    companion object {
        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        fun split(textToPlay: String): List<String> {
            val result = mutableListOf<String>()
            var start = 0
            while (start < textToPlay.length) {
                // The end is capped at the text length, so only the last chunk can be shorter;
                // with a limit of 4 and 10 characters the chunks cover 0-4, 4-8 and 8-10, and
                // empty text gives an empty list.
                val subString = textToPlay.substring(start, (start + TextToSpeech.getMaxSpeechInputLength()).coerceAtMost(textToPlay.length))
                result.add(subString)
                start += TextToSpeech.getMaxSpeechInputLength()
            }
            return result
        }
    }
}
