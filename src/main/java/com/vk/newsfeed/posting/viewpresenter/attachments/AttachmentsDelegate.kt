package com.vk.newsfeed.posting.viewpresenter.attachments

/**
 * What the attachments view hands out through getAttachmentsDelegate; the app calls no
 * member of it.
 */
interface AttachmentsDelegate
