/*
 * Carries no data; an instance is meaningful only by its type.
 */
package com.calsalia.ecloud.event;

public class EventRefreshAppLight {
}
