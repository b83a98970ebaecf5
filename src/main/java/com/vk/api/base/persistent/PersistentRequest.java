/*
 * Holds a pending API call as plain data so it can be written out and rebuilt later. getRequest
 * turns the method name and params into a new ApiRequest on each call. The success handler is kept
 * as a reflected Method and serialized as its class and method names. On reading, it is looked up
 * again by name, with a single JSONObject parameter. serializeTo and CREATOR must write and read
 * the same fields in the same order.
 */
package com.vk.api.base.persistent;

import com.vk.api.base.ApiRequest;
import com.vk.core.serialize.Serializer;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request kept in the persistent queue until it is sent: its method, its params and the static
 * method (taking the JSON answer) to call when it succeeds, if any.
 */
public final class PersistentRequest implements Serializer.StreamParcelable {
    private final String methodName;
    private final Map<String, String> params;
    private final Method callMethod;

    public PersistentRequest(String methodName, Map<String, String> params, Method callMethod) {
        this.methodName = methodName;
        // Copied into a LinkedHashMap, so later changes to the caller's map do not reach the
        // queued request and the params keep their order when written out.
        this.params = new LinkedHashMap<>(params);
        this.callMethod = callMethod;
    }

    public ApiRequest<JSONObject> getRequest() {
        final ApiRequest<JSONObject> request = new ApiRequest<>(methodName);
        request.getParams().putAll(params);
        return request;
    }

    public Method getCallMethod() {
        return callMethod;
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeString(methodName);
        // The count comes first so the reader knows how many key-value pairs follow.
        s.writeInt(params.size());
        for (Map.Entry<String, String> param : params.entrySet()) {
            s.writeString(param.getKey());
            s.writeString(param.getValue());
        }
        // Both names are written as null when there is no handler, and the reader tests only the
        // class name for null.
        s.writeString(callMethod != null ? callMethod.getDeclaringClass().getName() : null);
        s.writeString(callMethod != null ? callMethod.getName() : null);
    }

    public static final Serializer.Creator<PersistentRequest> CREATOR = new Serializer.Creator<PersistentRequest>() {
        @Override
        public PersistentRequest createFromSerializer(Serializer s) {
            final String methodName = s.readString();
            final Map<String, String> params = new LinkedHashMap<>();
            // Counts down from the stored size, so a size of 0 reads no pairs. The key is read
            // before the value because Java evaluates put's arguments left to right.
            for (int i = s.readInt(); i > 0; i--) {
                params.put(s.readString(), s.readString());
            }
            final String className = s.readString();
            final String name = s.readString();
            Method callMethod = null;
            if (className != null) {
                try {
                    // Only a method declared on that class itself that takes one JSONObject
                    // matches, because getDeclaredMethod skips inherited methods. A renamed or
                    // removed method makes the whole request fail to deserialize.
                    callMethod = Class.forName(className).getDeclaredMethod(name, JSONObject.class);
                } catch (ReflectiveOperationException e) {
                    throw new Serializer.DeserializationError("No method " + className + "." + name, e);
                }
            }
            return new PersistentRequest(methodName, params, callMethod);
        }

        @Override
        public PersistentRequest[] newArray(int size) {
            return new PersistentRequest[size];
        }
    };

    @Override
    public String toString() {
        return "PersistentRequest{" + methodName + ", " + params + "}";
    }
}
