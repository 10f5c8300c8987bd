/*
 * One constant: the DrawableIds value that the default notice uses as its icon.
 */
package unnamed;

// Small icons of the notices the main screen posts.
public final class NoticeTypes {

    public static final int DEFAULT = DrawableIds.notificationIcon;
}
