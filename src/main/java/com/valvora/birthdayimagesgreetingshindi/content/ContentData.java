/*
 * Screens agree only on indexes into these arrays, so an index passed between them is valid only
 * while it is below the array's length.
 */
package com.valvora.birthdayimagesgreetingshindi.content;

import com.valvora.birthdayimagesgreetingshindi.R;

/**
 * The pictures and greeting messages that MainActivity lists and the viewers show by index.
 */
public class ContentData {

    /**
     * Boxed Integer, so the array can back an ArrayAdapter<Integer> directly.
     */
    public static Integer[] birthdayImages = {
            R.drawable.birthday_1, R.drawable.birthday_2, R.drawable.birthday_3, R.drawable.birthday_4
    };

    public static String[] greetingMessages = {
            "जन्मदिन की हार्दिक शुभकामनाएं! आपका जीवन खुशियों से भरा रहे।",
            "भगवान आपको लंबी उम्र और अच्छी सेहत दे। जन्मदिन मुबारक हो!",
            "आपके सारे सपने पूरे हों। जन्मदिन की बहुत-बहुत बधाई!",
            "हर दिन आपके लिए नई खुशियां लेकर आए। हैप्पी बर्थडे!"
    };
}
