package com.norroza.online.edu.api.bean.request.sign;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 离线签到缓存
 */
@Entity
public class StuSign {
    @Id(autoincrement = true)
    private Long id;
    private int signBatchId;
    private int signMode;
    private long signOfflineDate;
    private String phoneMark;//手机标识
    private String signCode;//密钥
    private double latitude;
    private double longitude;
    private String position;
    private String photoUrl;//增加多张部分
    @Generated(hash = 518206153)
    public StuSign(Long id, int signBatchId, int signMode, long signOfflineDate,
            String phoneMark, String signCode, double latitude, double longitude,
            String position, String photoUrl) {
        this.id = id;
        this.signBatchId = signBatchId;
        this.signMode = signMode;
        this.signOfflineDate = signOfflineDate;
        this.phoneMark = phoneMark;
        this.signCode = signCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.position = position;
        this.photoUrl = photoUrl;
    }

    @Generated(hash = 2032257120)
    public StuSign() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getSignBatchId() {
        return this.signBatchId;
    }

    public void setSignBatchId(int signBatchId) {
        this.signBatchId = signBatchId;
    }

    public int getSignMode() {
        return this.signMode;
    }

    public void setSignMode(int signMode) {
        this.signMode = signMode;
    }

    public String getPhoneMark() {
        return this.phoneMark;
    }

    public void setPhoneMark(String phoneMark) {
        this.phoneMark = phoneMark;
    }

    public String getSignCode() {
        return this.signCode;
    }

    public void setSignCode(String signCode) {
        this.signCode = signCode;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getPosition() {
        return this.position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPhotoUrl() {
        return this.photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

	public long getSignOfflineDate() {
		return signOfflineDate;
	}

	public void setSignOfflineDate(long signOfflineDate) {
		this.signOfflineDate = signOfflineDate;
	}

}
