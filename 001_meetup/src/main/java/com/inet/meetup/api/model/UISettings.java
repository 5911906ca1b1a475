package com.inet.meetup.api.model;

import com.inet.annotations.JsonData;

import java.util.HashMap;

/**
 * Global UI Settings
 */
@JsonData
public class UISettings extends HashMap<String, String>
{

}
