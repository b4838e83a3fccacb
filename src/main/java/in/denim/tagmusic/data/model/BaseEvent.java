/*
 * Empty class with no fields or methods.
 */
package in.denim.tagmusic.data.model;

public class BaseEvent {
}
