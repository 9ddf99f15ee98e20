package com.calreto.billiardsgod;

public class GCMPreferences {
    public static final String REGISTRATION_GENERATING = "registrationGenerating"; //토큰 생성 진행중
    public static final String REGISTRATION_COMPLETE = "registrationComplete"; // 토큰 전송 완료
    public static final String REGISTRATION_READY = "registrationReady"; //토큰만 생성됨
}
