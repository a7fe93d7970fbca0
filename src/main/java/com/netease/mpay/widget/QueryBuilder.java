package com.netease.mpay.widget;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicHeader;

/**
 * HTTP requests of the game API: form-encoded queries and bodies, every status returned with its
 * body and headers.
 */
public class QueryBuilder {

    public static class Response {
        public int statusCode;
        public byte[] body;
        public Header[] headers;
    }

    /**
     * Codes: 1 parameter encoding, 2 server status, 3 I/O, 4 protocol, 5 request method,
     * 6 no peer certificate, 7 invalid URL, 8 certificate date.
     */
    public static class RequestException extends Exception {
        private int code;

        public RequestException(int code, Throwable cause) {
            super(cause);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public static String build(List<? extends NameValuePair> params) {
        return URLEncodedUtils.format(params, "UTF-8");
    }

    /**
     * method 0 is GET (params, when not null, appended to the URL's query), 1 is a form POST.
     */
    public static Response request(int method, String url, HashMap headers, ArrayList params,
            int connectMs, int readMs) throws RequestException {
        if (method != 0 && method != 1) {
            throw new RequestException(5, null);
        }
        HttpURLConnection conn = null;
        try {
            byte[] form = null;
            if (params != null) {
                String query = build(params);
                if (method == 0) {
                    if (query.length() > 0) {
                        url += (url.indexOf('?') < 0 ? "?" : "&") + query;
                    }
                } else {
                    form = query.getBytes("UTF-8");
                }
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connectMs);
            conn.setReadTimeout(readMs);
            conn.setRequestMethod(method == 0 ? "GET" : "POST");
            for (Object entry : headers.entrySet()) {
                Map.Entry header = (Map.Entry) entry;
                conn.setRequestProperty(String.valueOf(header.getKey()),
                        String.valueOf(header.getValue()));
            }
            if (method == 1) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(form);
                out.close();
            }
            Response response = new Response();
            response.statusCode = conn.getResponseCode();
            InputStream in = response.statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            response.body = readAll(in);
            ArrayList<Header> list = new ArrayList<Header>();
            for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                if (field.getKey() == null) {
                    continue; // the status line
                }
                for (String value : field.getValue()) {
                    list.add(new BasicHeader(field.getKey(), value));
                }
            }
            response.headers = list.toArray(new Header[list.size()]);
            return response;
        } catch (UnsupportedEncodingException e) {
            throw new RequestException(1, e);
        } catch (MalformedURLException e) {
            throw new RequestException(7, e);
        } catch (IllegalArgumentException e) {
            throw new RequestException(7, e);
        } catch (SSLPeerUnverifiedException e) {
            throw new RequestException(6, e);
        } catch (SSLHandshakeException e) {
            for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                if (cause instanceof CertificateExpiredException
                        || cause instanceof CertificateNotYetValidException) {
                    throw new RequestException(8, e);
                }
            }
            throw new RequestException(3, e);
        } catch (ProtocolException e) {
            throw new RequestException(4, e);
        } catch (IOException e) {
            throw new RequestException(3, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        return out.toByteArray();
    }
}
