/*
 * Holds one constant string naming the upload kind for activity images.
 */
package com.rensavan.feature.activity.paid

/**
 * 活动组图的上传业务前缀。
 */
object ActivityUploadBiz {
    const val IMAGE = "ACTIVITY_IMAGE"
}
