/*
 * Wraps one OkHttpClient to make HTTP calls whose results come back as plain strings, in two
 * styles: asynchronous callback helpers and blocking helpers for GET, POST, PUT and DELETE. Each
 * helper builds a Request, optionally adding the token as an AUTH header and a JSON body, then
 * hands it to requestAsync or request. requestAsync enqueues the call and reports either the body
 * text or the exception through callbacks. request runs the call on the caller's thread, returns
 * the body text and rethrows failures after logging them. All helpers share mClient, so its
 * connection pool and dispatcher are reused across calls.
 */
package io.fendetro.ncore.nhttp

import android.util.Log
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody

class hjOkHttp3 {
    val TAG  = "[hjjo][nokhttp3]"
    /**
     * This is the media type for every body built by the POST and PUT helpers. MediaType.get
     * throws if the string cannot be parsed.
     */
    val JSON = MediaType.get("application/json; charset=utf-8")

    enum class Method {
        GET, POST, DELETE
    }

    enum class Media(val type: String) {
        JSON("application/json; charset=utf-8"), FORM("form")
    }

    private val mClient: OkHttpClient

    /**
     * The client is created once per instance and reused by every request below.
     */
    init {
        mClient = OkHttpClient()
    }

    /**
     * Both callbacks run on OkHttp's dispatcher thread, not the caller's, so any UI work must be
     * posted back to the main thread. The String returned by success is ignored. This catch only
     * sees errors raised synchronously by newCall or enqueue; network errors arrive later through
     * onFailure.
     */
    fun requestAsync( request : Request, success : (String) -> String,  fail    : (Exception) -> Unit){
        try {
            mClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val msg = "hjOkHttp3::request exception : " + e.message.toString()
                    println(msg)

                    fail?.let { it(e) }
                }
                // OkHttp calls onResponse for every HTTP status, so success also receives the
                // bodies of 4xx and 5xx responses. string() reads the whole body into memory and
                // closes it.
                override fun onResponse(call: Call, response: Response) {
                    var result = response.body()!!.string()
                    println("$TAG response - $result")

                    success?.let { it(result) }
                }
            });
        } catch(e: Exception) {
            var msg ="hjOkHttp3::request exeception : " + e.message
            println(msg)

            fail?.let { it(e) }
        }
    }

    /**
     * Request.Builder.url throws IllegalArgumentException for a malformed or non-http(s) URL. The
     * catch turns that into a fail callback instead of an exception for the caller.
     */
    fun requestGetAsync ( url : String ,  success : (String) -> String,  fail    : (Exception) -> Unit ) {
        try {
            val request = Request.Builder()
                    .url(url)
                    .get()
                    .build()
            println("$TAG requestGetAsync: url: $url")
            requestAsync( request,success,fail)
        } catch(e: Exception) {
            var msg ="hjOkHttp3::requestGet exeception : "+e.message
            println(msg)
            fail?.let { it(e) }
        }

    }

    /**
     * Same as the plain GET, but the request carries token in the AUTH header.
     */
    fun  requestGetAsync ( url : String ,token: String ,  success : (String) -> String,  fail : (Exception) -> Unit ){
        try {
            val request = Request.Builder()
                    .header("AUTH", token)
                    .url(url)
                    .get()
                    .build()
            println("$TAG requestGetAsync: url: $url")
            requestAsync( request,success,fail)

        } catch(e: Exception) {
            var msg ="hjOkHttp3::requestGet exeception : "+e.message
            println(msg)
            fail?.let { it(e) }
        }
    }

    /**
     * param is sent as the JSON body exactly as given, with no validation, so an empty string
     * posts an empty body.
     */
    fun requestPostAsync( url : String,token: String, param : String,  success : (String) -> String,  fail : (Exception) -> Unit){
        try {
            val request = Request.Builder()
                    .header("AUTH", token)
                    .url(url)
                    .post(RequestBody.create(JSON, param))
                    .build()
            println("$TAG requestPostAsync - $param")
            requestAsync(request,success,fail)

        } catch(e: Exception){
            var msg ="hjOkHttp3::requestPost exeception : "+e.message
            println(msg)
            fail?.let { it(e) }

        }
    }

    /**
     * Builds the same request as requestPostAsync but with the PUT method, so the server replaces
     * rather than creates the resource.
     */
    fun requestPutAsync (
        url : String,
        token: String,
        param : String,
        success : (String) -> String,
        fail : (Exception) -> Unit) {
        try {
            val request = Request.Builder()
                .header("AUTH", token)
                .url(url)
                .put(RequestBody.create(JSON, param))
                .build()
            println("$TAG requestPutAsync - $param")
            requestAsync(request,success,fail)

        } catch(e: Exception){
            var msg ="hjOkHttp3::requestPut exeception : "+e.message
            println(msg)
            fail?.let { it(e) }

        }
    }

    /**
     * DELETE is sent without a body, and only the URL and the AUTH token identify the target.
     */
    fun requestDelAsync( url : String, token :String,success : (String) -> String,  fail : (Exception) -> Unit){
        try {
            val request = Request.Builder()
                    .header("AUTH", token)
                    .url(url)
                    .delete()
                    .build()
            println("$TAG requestDelAsync: url: $url")
            requestAsync(request,success, fail)

        } catch(e: Exception) {
            var msg  ="hjOkHttp3::requestDel exeception : "+e.message
            println(msg)
            fail?.let { it(e)}
        }
    }

    /**
     * Blocks the calling thread until the whole body has been read, so on Android it must not run
     * on the main thread. Non-2xx responses still return their body text, and null comes back only
     * when the response has no body.
     */
    @Throws(Exception::class)
    fun request(request: Request): String? {
        val response: Response
        val responseBody: ResponseBody?
        var payload: String? = null
        try {
            // Executing the CALL
            response = mClient.newCall(request).execute()

            responseBody = response.body()
            if (null != responseBody) {
                // The body can only be read once
                payload = responseBody.string()
                println("$TAG response - $payload")
                Log.d(TAG,"response - " + payload)
            }
        } catch (ex: Exception) {
            val msg = ex.message
            Log.e(TAG, msg);

            ex.printStackTrace()
            // Rethrowing the original exception lets callers distinguish IOException from other
            // failures in their own catch blocks.
            throw ex
        }
        return payload
    }

    @Throws(Exception::class)
    fun requestGet(url: String): String? {
        try {
            val request = Request.Builder()
                .url(url)
                .get()
                .build()
            println("$TAG request - url: $url, requestGet: none")
            Log.d(TAG,"request - url: $url, requestGet: none")
            return request(request)
        } catch (ex: Exception) {
            val msg = ex.message
            Log.e(TAG, msg);
            throw ex
        }

    }

    @Throws(Exception::class)
    fun requestGet(url: String, token: String): String? {
        try {
            val request = Request.Builder().header("AUTH", token).url(url).get().build()
            println("$TAG request - url: $url, requestGet: none")
            Log.d(TAG,"request - url: $url, requestGet: none")
            return request(request)
        } catch (ex: Exception) {
            var msg = ex.message
            Log.e(TAG, msg);

            throw ex
        }

    }

    @Throws(Exception::class)
    fun requestPost(url: String, token: String, param: String): String? {
        try {
            val request = Request.Builder().header("AUTH", token)
                .url(url)
                .post(RequestBody.create(JSON, param))
                .build()
            println("$TAG request - url: $url, requestPost: $param")
            Log.d(TAG,"request - url: $url, requestPost: $param")
            return request(request)
        } catch (ex: Exception) {
            val msg = ex.message;
            Log.e(TAG, msg);

            throw ex
        }

    }

    @Throws(Exception::class)
    fun requestPost(url: String, param: String): String? {
        try {
            val request = Request.Builder().url(url).post(RequestBody.create(JSON, param)).build()
            println("$TAG request - url: $url, requestPost: $param")
            Log.d(TAG,"request - url: $url, requestPost: $param")
            return request(request)
        } catch (ex: Exception) {
            val msg = ex.message;
            Log.e(TAG, msg);

            throw ex
        }

    }

    @Throws(Exception::class)
    fun requestPut(url: String, token: String, param: String): String? {
        try {
            val request = Request.Builder().header("AUTH", token).url(url).put(RequestBody.create(JSON, param)).build()
            println("$TAG request - url: $url, requestPut: $param")
            Log.d(TAG,"request - url: $url, requestPut: $param")
            return request(request)
        } catch (ex: Exception) {
            val msg = ex.message;
            Log.e(TAG,msg);

            throw ex
        }

    }

    @Throws(Exception::class)
    fun requestDel(url: String, token: String): String? {
        try {
            val request = Request.Builder().header("AUTH", token).url(url).delete().build()
            println("$TAG request - url: $url, requestDel: none")
            Log.d(TAG,"request - url: $url, requestDel: none")
            return request(request)
        } catch (ex: Exception) {
            val msg = ex.message;
            Log.e(TAG, msg);

            throw ex
        }

    }
}
