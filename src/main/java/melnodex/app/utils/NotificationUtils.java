/*
 * Declares an empty utility class with no members.
 */
package melnodex.app.utils;

public class NotificationUtils {

}
