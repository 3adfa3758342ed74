/*
 * Stand-in for the Douyin Open SDK (com.bytedance.sdk.open), which Maven Central does not serve:
 * AndroidSocialShare shares a poster image through it. No Douyin app can be reached here, so a
 * share request is never taken (share() answers false) and the app falls back to sending the image
 * straight to an installed Douyin package or to the system share sheet, as it does when the SDK
 * fails. Only the members the app calls.
 */
package com.bytedance.sdk.open.aweme.base;

/** Media that a share request carries. */
public interface IMediaObject {
}
