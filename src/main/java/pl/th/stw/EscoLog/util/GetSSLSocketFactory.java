package pl.th.stw.EscoLog.util;

/**
 * Imported by POST, which uses the default SSL socket factory instead.
 */
public class GetSSLSocketFactory {
}
