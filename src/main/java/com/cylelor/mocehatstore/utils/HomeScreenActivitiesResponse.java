package com.cylelor.mocehatstore.utils;

import java.util.List;

public class HomeScreenActivitiesResponse {
        public List<UserActivityEntity> ListOfOrders ;
        public long ResponseTimeTicks ;
}
