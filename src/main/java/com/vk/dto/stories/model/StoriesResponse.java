package com.vk.dto.stories.model;

import android.util.SparseArray;

import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;

import java.util.ArrayList;

/**
 * Stories asked for by id with the profiles and communities asked for beside them.
 */
public class StoriesResponse {
    public ArrayList<StoriesContainer> containers = new ArrayList<>();
    public SparseArray<UserProfile> profiles = new SparseArray<>();
    public SparseArray<Group> groups = new SparseArray<>();
}
