// Stand-in for the Amazon Lex runtime client (aws-android-sdk-lex, not served): posts a PostContent request over HTTP
// to the Lex runtime endpoint of the region, or to the one set in `endpoint` (a local stand-in server), without
// signing it, and reads the transcript from the x-amz-lex-input-transcript header.
package com.amazonaws.services.lexrts;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.lexrts.model.PostContentRequest;
import com.amazonaws.services.lexrts.model.PostContentResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AmazonLexRuntimeClient {
    /** The endpoint that every client posts to; null means https://runtime.lex.<region>.amazonaws.com. */
    public static String endpoint;

    private Region region = Region.getRegion(Regions.US_EAST_1);

    public AmazonLexRuntimeClient(AWSCredentialsProvider credentialsProvider) {
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public PostContentResult postContent(PostContentRequest request) {
        String base = endpoint != null ? endpoint : "https://runtime.lex." + region.getName() + ".amazonaws.com";
        try {
            URL url = new URL(base + "/bot/" + request.botName + "/alias/" + request.botAlias + "/user/" + request.userId + "/content");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", request.contentType);
            connection.setRequestProperty("Accept", request.accept);
            OutputStream out = connection.getOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = request.inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            int code = connection.getResponseCode();
            if (code != 200) {
                throw new AmazonClientException("PostContent failed with HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            while (in.read(buffer) != -1) {
                // the text answer of the bot is not used
            }
            in.close();
            String transcript = connection.getHeaderField("x-amz-lex-input-transcript");
            connection.disconnect();
            return new PostContentResult(transcript);
        } catch (IOException e) {
            throw new AmazonClientException("PostContent failed: " + e.getMessage(), e);
        }
    }
}
