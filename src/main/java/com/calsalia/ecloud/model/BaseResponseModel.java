package com.calsalia.ecloud.model;

/**
 * Base of the JSON answers that Gson fills ({"code":0,"message":..,"data":..}); each answer
 * declares its own data.
 */
public class BaseResponseModel {
}
