/*
 * Holds six connection settings for an interactive-class session as an immutable, serializable
 * value created through the nested Builder. Callers chain the Builder setters in any order and
 * then call build, which copies each setting once into the public final fields. Any setting that
 * was never set stays null.
 */
package com.norroza.online.edu.widget.aliyun.libs;

import java.io.Serializable;

/**
 * 互动课堂配置
 */
public class InteractionConfig implements Serializable {

    /**
     * 互动课堂配置
     */

    public static final class Builder {

        public Builder() {

        }

        private String appKey;

        public Builder setAppKey(String appKey){
            this.appKey=appKey;
            return this;
        }
        private  String appId;
        public Builder setAppId(String appId){
            this.appId=appId;
            return this;
        }
        private String longLinkUrl;
        public Builder setLongLinkUrl(String longLinkUrl){
            this.longLinkUrl=longLinkUrl;
            return this;

        }
        private String tokenUrl;
        public Builder setTokenUrl(String tokenUrl){
            this.tokenUrl=tokenUrl;
            return this;
        }
        private String mediaHost;

        public Builder setMediaHost(String mediaHost){
            this.mediaHost=mediaHost;
            return this;
        }
        private String fileUploadUrl;

        public Builder setFileUploadUrl(String fileUploadUrl){
            this.fileUploadUrl=fileUploadUrl;
            return this;
        }

        public InteractionConfig build(){
            return new InteractionConfig(this);
        }
    }

    /**
     * Private, so instances come only from Builder.build; reassigning a builder field afterwards
     * does not change an object already built.
     */
    private InteractionConfig(Builder builder){
        this.appKey=builder.appKey;
        this.appId=builder.appId;
        this.longLinkUrl=builder.longLinkUrl;
        this.tokenUrl=builder.tokenUrl;
        this.mediaHost=builder.mediaHost;
        this.fileUploadUrl=builder.fileUploadUrl;

    }

    public final String appKey;
    public final String appId;
    public final String longLinkUrl;
    public final String tokenUrl;
    public final String mediaHost;
    public final String fileUploadUrl;





}
