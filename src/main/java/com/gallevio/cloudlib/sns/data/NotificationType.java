package com.gallevio.cloudlib.sns.data;

/**
 * What a push message tells of.
 */
public enum NotificationType {
    LIKE, COMMENT, ALSOCOMMENT, FOLLOW, MENTION, CMENTION, ADMINPUSH
}
