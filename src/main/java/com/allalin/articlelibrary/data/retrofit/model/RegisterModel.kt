/*
 * Gson fills these fields by name from the JSON answer, and either one may be null.
 */
package com.allalin.articlelibrary.data.retrofit.model

/**
 * Answer of the push-token and test-device registrations: result "ok", or an error text.
 */
class RegisterModel {
    var result: String? = null
    var error: String? = null
}
