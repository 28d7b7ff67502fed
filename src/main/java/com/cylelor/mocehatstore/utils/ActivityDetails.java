package com.cylelor.mocehatstore.utils;

import java.util.List;

public class ActivityDetails {
    public ActivityEntity ActivityBasicInfo  ;
    public List<UserActivityEntity> ChildUserActivities ;
    public List<String> SecondLevelActivitiesUpdatedGuidList;
    public boolean IsActivityPersistanceRequired;
}
