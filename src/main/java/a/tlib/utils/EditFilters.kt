/*
 * Builds an InputFilter that caps an edit field by weighted width, where characters above U+00FF
 * count 2 and others 1. getTextLength weighs both the incoming and the existing text.
 */
package a.tlib.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * 限制输入框字符长度（英文占1个长度，中文占2个长度）
 * @param charLength 允许输入的最大长度，英文占1个长度，中文占2个长度
 */
fun getLimitsCharFilter(charLength: Int): InputFilter {
    return object :InputFilter{
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            //当前输入字符
            val currentLength = getTextLength(source.toString())
            //已输入字符
            val destLength = getTextLength(dest.toString())

            if(currentLength + destLength > charLength){
                // Clipping keeps source characters as if each weighs 2, so the result fits even
                // when all are wide. For example, with charLength 10 and an odd destLength of 3,
                // it keeps 10/2 - (1+1) = 3 characters.
                return when{
                    destLength >= charLength -> ""
                    destLength == 0 -> {
                        source.toString().substring(0, charLength / 2)
                    }
                    destLength % 2 == 0 -> {
                        source.toString().substring(0, (charLength / 2 -destLength / 2))
                    }
                    else -> {
                        source.toString().substring(0, (charLength / 2 - (destLength / 2 + 1)))
                    }
                }
            }
            // Returning null accepts the input unchanged.
            return null
        }


    }
}

//获取字符串的长度，码值大于0xff的字符（如中文）计为2位
private fun getTextLength(text: String):Int{
    var valueLength = 0

    for (i in text.indices){
        // Compares by code value, so any character above Latin-1 adds 2.
        if(text[i] > '\u00ff')
            valueLength += 2
        else
            valueLength += 1

    }

    return valueLength
}
