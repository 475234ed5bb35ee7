/*
 * Response model with a code and a nested data object holding life_text_max_length, each field
 * tagged @b with that name.
 */
package com.valnorix.higirl.im.model.life;

import com.valnorix.a.a.b;

public class ApiResponse {
    @b(a = "code")
    public int code;
    @b(a = "data")
    public ApiResponseData data;

    public static class ApiResponseData {
        @b(a = "life_text_max_length")
        public int lifeTextMaxLength;
    }
}
