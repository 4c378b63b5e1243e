package com.google.android.gms.maps;

public final class R
{

    private R()
    {
    }

    public static final class attr
    {

        public static final int ambientEnabled = 2130968625;
        public static final int backgroundColor = 2130968645;
        public static final int cameraBearing = 2130968719;
        public static final int cameraMaxZoomPreference = 2130968720;
        public static final int cameraMinZoomPreference = 2130968721;
        public static final int cameraTargetLat = 2130968722;
        public static final int cameraTargetLng = 2130968723;
        public static final int cameraTilt = 2130968724;
        public static final int cameraZoom = 2130968725;
        public static final int latLngBoundsNorthEastLatitude = 2130969162;
        public static final int latLngBoundsNorthEastLongitude = 2130969163;
        public static final int latLngBoundsSouthWestLatitude = 2130969164;
        public static final int latLngBoundsSouthWestLongitude = 2130969165;
        public static final int liteMode = 2130969269;
        public static final int mapId = 2130969272;
        public static final int mapType = 2130969273;
        public static final int uiCompass = 2130969676;
        public static final int uiMapToolbar = 2130969677;
        public static final int uiRotateGestures = 2130969678;
        public static final int uiScrollGestures = 2130969679;
        public static final int uiScrollGesturesDuringRotateOrZoom = 2130969680;
        public static final int uiTiltGestures = 2130969681;
        public static final int uiZoomControls = 2130969682;
        public static final int uiZoomGestures = 2130969683;
        public static final int useViewLifecycle = 2130969687;
        public static final int zOrderOnTop = 2130969718;

        private attr()
        {
        }
    }

    public static final class id
    {

        public static final int hybrid = 2131362702;
        public static final int none = 2131362868;
        public static final int normal = 2131362869;
        public static final int satellite = 2131363000;
        public static final int terrain = 2131363170;

        private id()
        {
        }
    }

    public static final class styleable
    {

        public static final int MapAttrs[] = {
            2130968625, 2130968645, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130969162, 
            2130969163, 2130969164, 2130969165, 2130969269, 2130969272, 2130969273, 2130969676, 2130969677, 2130969678, 2130969679, 
            2130969680, 2130969681, 2130969682, 2130969683, 2130969687, 2130969718
        };
        public static final int MapAttrs_ambientEnabled = 0;
        public static final int MapAttrs_backgroundColor = 1;
        public static final int MapAttrs_cameraBearing = 2;
        public static final int MapAttrs_cameraMaxZoomPreference = 3;
        public static final int MapAttrs_cameraMinZoomPreference = 4;
        public static final int MapAttrs_cameraTargetLat = 5;
        public static final int MapAttrs_cameraTargetLng = 6;
        public static final int MapAttrs_cameraTilt = 7;
        public static final int MapAttrs_cameraZoom = 8;
        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 9;
        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 10;
        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 11;
        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 12;
        public static final int MapAttrs_liteMode = 13;
        public static final int MapAttrs_mapId = 14;
        public static final int MapAttrs_mapType = 15;
        public static final int MapAttrs_uiCompass = 16;
        public static final int MapAttrs_uiMapToolbar = 17;
        public static final int MapAttrs_uiRotateGestures = 18;
        public static final int MapAttrs_uiScrollGestures = 19;
        public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 20;
        public static final int MapAttrs_uiTiltGestures = 21;
        public static final int MapAttrs_uiZoomControls = 22;
        public static final int MapAttrs_uiZoomGestures = 23;
        public static final int MapAttrs_useViewLifecycle = 24;
        public static final int MapAttrs_zOrderOnTop = 25;

        private styleable()
        {
        }
    }

}
