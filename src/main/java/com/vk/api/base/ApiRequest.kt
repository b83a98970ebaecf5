/*
 * Base for API calls: a request gathers a method name and string parameters, then either runs
 * through the im API call context or is wrapped in an Observable or a RequestCall. When execute
 * runs, it copies the request's settings into an ApiExtendedRequest builder and calls the context.
 * buildObservable is the shared path: it checks for reserved parameters, runs beforeRequest and
 * the call, and maps network and parse failures to error codes -1 and -2. The callback's onStart
 * and onFinish bracket the result on that path. The answer text comes back through
 * parseResponse(String), which hands a JSONObject to the overridable parseResponse.
 */
package com.vk.api.base

import android.preference.PreferenceManager
import android.support.annotation.WorkerThread
import com.vk.analytics.eventtracking.Event
import com.vk.analytics.eventtracking.VkTracker
import com.vk.api.base.persistent.PersistentRequest
import com.vk.api.base.persistent.PersistentRequestManager
import com.vk.core.concurrent.ExecutorHolder
import com.vk.core.util.AppContextHolder
import com.vk.im.api.ApiCallContext
import com.vk.im.api.ApiExtendedRequest
import com.vk.im.api.ApiResponseParser
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.im.api.exceptions.VKApiIllegalResponseException
import com.vk.im.api.okhttp.ApiAuthParams
import com.renrero.next.R
import com.renrero.next.mods.OfflineMod
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.IOException
import java.lang.reflect.Method
import java.util.TreeSet
import org.json.JSONObject

open class ApiRequest<T>(var methodName: String) : com.vk.im.api.ApiRequest<T>(), ApiResponseParser<T> {

    /**
     * Keeps parameters in the order they were put, starting with lang and device_id from init;
     * error messages list them in that order.
     */
    val params = LinkedHashMap<String, String>()

    // For persistent requests
    private var callMethod: Method? = null
    /**
     * Set by setCallMethod or persistent(); when true, buildObservable stores the request through
     * PersistentRequestManager on any error.
     */
    private var persistent = false

    private var captchaSid: String? = null
    private var captchaKey: String? = null
    private var secret: String? = null
    private var accessToken: String? = null
    private var background = false
    private var secure = false
    private var forceHttps = false
    private var timeout = 5

    init {
        // Set in init, so a subclass that later puts its own lang or device_id overwrites these
        // values.
        params["lang"] = ApiConfig.settings.language
        params["device_id"] = ApiConfig.deviceId
    }

    @WorkerThread
    open fun beforeRequest() {

    }

    /**
     * Subclasses override this to send another API version; execute hands it to the builder.
     */
    open fun getVersion() = "5.89"

    /** Whether a call run with a context shows the loading dialog. */
    open val showProgress: Boolean
        get() = true

    /**
     * All settings are read here, when the call runs, so setters used after buildObservable but
     * before subscription still take effect.
     */
    protected final override fun execute(callContext: ApiCallContext): T {
        val builder = ApiExtendedRequest.Builder()
        builder.method(methodName)
        builder.params(params)
        builder.version(getVersion())
        builder.forceHttps(forceHttps)
        builder.timeout(timeout)
        builder.secure(secure)
        builder.authParams(ApiAuthParams(forceHttps = forceHttps, secret = secret))
        // The token goes in through the builder, not params, because checkParams rejects
        // access_token in params.
        accessToken?.let { builder.param("access_token", it) }
        builder.awaitNetwork(background)
        // The host is the apiHost preference, read the way ImEngineHolder reads it.
        val host = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.context).getString("apiHost", "api.vk.com")!!
        // The preference is read on every call, so a changed host applies to the next request;
        // api.vk.com is used when it is unset.
        builder.host(host)
        builder.captchaSid(captchaSid)
        builder.captchaKey(captchaKey)
        builder.testMode(ApiConfig.settings.isTestMode)
        builder.ids(getErrorCodes())

        val result = callContext.call(builder.build(), this)

        // Reached only after a successful call; when call throws, OfflineMod never sees the
        // request.
        OfflineMod.injectAfterRequest(this)

        return result
    }

    fun putParam(key: String, value: String?): ApiRequest<T> {
        // A null value leaves the key unset and keeps any earlier value for it.
        value?.let { params[key] = it }
        return this
    }

    fun putParam(key: String, value: Int): ApiRequest<T> {
        // Zero counts as absent: putParam("offset", 0) adds nothing and keeps any earlier value
        // for the key.
        if (value != 0) {
            params[key] = value.toString()
        }
        return this
    }

    fun putParam(key: String, value: Long): ApiRequest<T> {
        if (value != 0L) {
            params[key] = value.toString()
        }
        return this
    }

    fun putParam(key: CharSequence, seq: Iterable<*>): ApiRequest<T> {
        // Joins with commas, e.g. listOf(1, 2, 3) becomes "1,2,3"; an empty iterable gives "",
        // which is still put.
        return putParam(key.toString(), seq.joinToString(separator = ","))
    }

    fun putParam(key: CharSequence, seq: IntArray): ApiRequest<T> {
        return putParam(key.toString(), seq.joinToString(separator = ","))
    }

    /**
     * The older name of putParam, with the same rules.
     */
    fun param(key: String, value: String?): ApiRequest<T> = putParam(key, value)

    fun param(key: String, value: Int): ApiRequest<T> = putParam(key, value)

    fun setSecret(secret: String): ApiRequest<T> {
        this.secret = secret
        return this
    }

    /**
     * The call is made for the account of this token and secret, not the signed-in one (as after it signed out)
     */
    fun withCredentials(accessToken: String, secret: String): ApiRequest<T> {
        this.accessToken = accessToken
        this.secret = secret
        return this
    }

    /**
     * A call the app makes by itself, not for the user: it waits for the network
     */
    fun setBackground(background: Boolean): ApiRequest<T> {
        this.background = background
        return this
    }

    fun setCaptcha(captchaSid: String, captchaKey: String?): ApiRequest<T> {
        this.captchaSid = captchaSid
        this.captchaKey = captchaKey
        return this
    }

    /**
     * Override to supply error codes for the builder's ids; the default null is passed as is.
     */
    open fun getErrorCodes(): IntArray? {
        return null
    }

    @Throws(Exception::class)
    open fun parseResponse(json: JSONObject): T {
        // The default returns the whole answer object, response wrapper included, as T; subclasses
        // parse it themselves.
        return json as T
    }

    fun buildObservable(callback: ApiCallback2): Observable<T> {
        // Throws IllegalArgumentException on the calling thread, before any subscription, when a
        // reserved name is in params.
        checkParams(methodName, params)
        // Nothing runs until subscription, and each new subscriber runs the request again.
        var observable = Observable.create<T> { e ->
            callback.onStart(e)
            try {
                // Network failures become code -1 with the generic error text, an answer that can't
                // be read code -2 as a parse failure does; API errors pass through unchanged.
                val result = try {
                    beforeRequest()
                    // A null imApi throws here and, like any other failure, reaches onError
                    // through the outer catch.
                    call(ApiConfig.imApi!!)
                } catch (e1: VKApiExecutionException) {
                    throw e1
                } catch (e1: IOException) {
                    throw VKApiExecutionException(-1, methodName, true, AppContextHolder.context.getString(R.string.err_text))
                } catch (e1: VKApiIllegalResponseException) {
                    throw VKApiExecutionException(-2, methodName, true, AppContextHolder.context.getString(R.string.err_text))
                }
                // onFinish comes before the value or the error is delivered, on both paths.
                callback.onFinish(e)
                // If the subscriber disposed during the call, the result is dropped.
                if (!e.isDisposed) {
                    // A null parse result becomes a NullPointerException, delivered through
                    // onError, since RxJava does not accept null values.
                    e.onNext(result!!)
                    e.onComplete()
                }
            } catch (t: Throwable) {
                callback.onFinish(e)
                e.onError(t)
            } finally {
                Thread.interrupted() // чтобы очистить состояние interrupted
            }
        }
        // Both error hooks see every error, the mapped -1 and -2 ones included; persistence runs
        // before logging.
        if (persistent) observable = observable.doOnError { PersistentRequestManager.persistRequest(this) }
        observable = observable.doOnError { checkMissedExecuteError(it) }

        return observable
    }

    final override fun parseResponse(s: String): T {
        try {
            // Any failure in JSON parsing or in the subclass parser becomes code -2 with the
            // generic error text, and the original exception is dropped.
            return parseResponse(JSONObject(s))
        } catch (e: Throwable) {
            throw VKApiExecutionException(-2, methodName, true, AppContextHolder.context.getString(R.string.err_text))
        }
    }

    fun setCallMethod(callMethod: Method? = null): ApiRequest<T> {
        // Calling this, even with null, marks the request persistent.
        this.persistent = true
        this.callMethod = callMethod
        return this
    }

    fun persistent(): ApiRequest<T> {
        return setCallMethod(null)
    }

    fun toPersistent(): PersistentRequest {
        // Only the method name, params and call method are handed over.
        return PersistentRequest(methodName, params, callMethod)
    }

    fun buildCall(callback: ApiCallback<in T>?): RequestCall<T> {
        // Each call makes a new RequestCall around this same request, so settings changed on the
        // request affect them all.
        return RequestCall(this, callback)
    }

    /**
     * The call of this request that hands its result to the callback; exec() runs it.
     */
    fun setCallback(callback: ApiCallback<in T>?): RequestCall<T> = buildCall(callback)

    fun execute(callback: ApiCallback<in T>?): RequestCall<T> = buildCall(callback)

    fun withCallback(callback: ApiCallback<in T>?): RequestCall<T> = buildCall(callback)

    fun subscribeQuietly(): Disposable {
        // Runs on the io executor and ignores both the result and any error.
        return observe().subscribe({ }, { })
    }

    fun setSecure(secure: Boolean): ApiRequest<T> {
        this.secure = secure
        return this
    }

    /**
     * Runs on the calling thread. An API error is thrown; any other failure returns null.
     */
    @Throws(VKApiExecutionException::class)
    fun executeBlocking(): T? {
        return try {
            // The IllegalArgumentException for a reserved parameter is caught here too and gives
            // null.
            this.buildObservable(ApiCallback2()).blockingFirst()
        } catch (e: Exception) {
            (e.cause as? VKApiExecutionException)?.let { throw it }
            null
        }

    }

    /**
     * Subclasses override this to change the default stream; toObservable goes through it.
     */
    open fun observeDefault(): Observable<T> {
        return observe()
    }

    fun toObservable(): Observable<T> = observeDefault()

    /** The answer, delivered on the UI thread. */
    fun toUiObservable(): Observable<T> = observe()

    fun observeOnMainThread(): Observable<T> {
        // Like observe(), but delivers on ExecutorHolder.main instead of the Android main-thread
        // scheduler.
        return buildObservable(ApiCallback2())
                .subscribeOn(ExecutorHolder.io)
                .observeOn(ExecutorHolder.main)
    }

    @JvmOverloads
    fun observe(callback: ApiCallback2? = null): Observable<T> {
        // A null callback gets a fresh ApiCallback2; work runs on the io executor and the answer
        // arrives on the Android main thread.
        return buildObservable(callback ?: ApiCallback2())
                .subscribeOn(ExecutorHolder.io)
                .observeOn(AndroidSchedulers.mainThread())
    }

    private fun checkMissedExecuteError(e: Throwable) {
        // Only API errors flagged as unhandled are logged; all others pass without a trace.
        if (e !is VKApiExecutionException || !e.isUnhandled) return

        // The TreeSet sorts codes and drops duplicates: errors 100, 5, 100 log as "method (5,
        // 100)".
        val errorCodes = TreeSet<Int>()
        e.errors?.forEach { errorCodes.add(it.code) }

        val method = "${e.apiMethod} (${errorCodes.joinToString(", ")})"

        VkTracker.logEvent(Event.Builder()
                .setName("ERROR.API.UNHANDLED_EXECUTE_ERROR")
                .addParam("METHOD_WITH_ERROR_CODES", method)
                .build())
    }

    companion object {
        private val RESERVED_PARAMS = arrayOf("access_token", "sig", "v", "method")

        /**
         * Validates request parameters. Throws [IllegalArgumentException] if [params] contain
         * any reserved parameter (see [RESERVED_PARAMS]).
         *
         * @param params request parameters
         */
        private fun checkParams(method: String, params: Map<String, String>) {
            // A single reserved key rejects the whole request; the message lists every parameter
            // as key=value.
            RESERVED_PARAMS.forEach {
                if (params.containsKey(it)) {
                    val paramsString = StringBuilder()
                    for ((key, value) in params.entries) {
                        paramsString.append(key).append("=").append(value).append(",")
                    }
                    // params always holds the reserved key just found, so there is always a
                    // trailing comma to remove.
                    paramsString.deleteCharAt(paramsString.length - 1)
                    throw IllegalArgumentException("You shouldn't pass $it as a request parameter. Method: $method. Params: $paramsString")
                }
            }
        }
    }
}

/** Tells the user of the API error, as ApiErrors does. */
fun VKApiExecutionException.showError(context: android.content.Context?) = ApiErrors.showError(context, this)

/** Tells the user of a failed request in a toast: the API's own error, or a generic one. */
fun showToastError(e: Throwable) = ApiErrorHandler.handleError(e)
