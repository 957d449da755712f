package com.calsalia.ecloud.service.aidl;

interface IContactUpdateCallback {
}
