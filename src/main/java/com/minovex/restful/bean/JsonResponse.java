/*
 * Envelope whose data payload is kept as a raw Gson JsonObject tree, for callers to read field by
 * field.
 */
package com.minovex.restful.bean;

import com.google.gson.JsonObject;

public class JsonResponse extends BaseResponse2<JsonObject>
{
}
