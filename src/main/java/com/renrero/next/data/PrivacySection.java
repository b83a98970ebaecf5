package com.renrero.next.data;

import java.util.ArrayList;

/**
 * A group of privacy settings as the server lists them ("stories", "lives" ...), with its title.
 */
public class PrivacySection {
    public String type;
    public String title;
    public ArrayList<PrivacySetting> settings = new ArrayList<>();
}
