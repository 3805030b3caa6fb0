package com.norroza.online.edu.api.bean.response.sign;

/**
 * Content of a sign-in QR code: a sign type, b offline course id, c class ids, d sign batch id,
 * e refresh interval in seconds, f time the code was made (millis).
 */
public class SignQRCode {
    private int a;
    private String b;
    private String c;
    private long d;
    private int e;
    private long f;

    public int getA() {
        return a;
    }

    public void setA(int a) {
        this.a = a;
    }

    public String getB() {
        return b;
    }

    public void setB(String b) {
        this.b = b;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public long getD() {
        return d;
    }

    public void setD(long d) {
        this.d = d;
    }

    public int getE() {
        return e;
    }

    public void setE(int e) {
        this.e = e;
    }

    public long getF() {
        return f;
    }

    public void setF(long f) {
        this.f = f;
    }
}
