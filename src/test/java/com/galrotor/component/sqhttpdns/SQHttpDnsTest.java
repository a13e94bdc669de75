package com.galrotor.component.sqhttpdns;

import static org.junit.Assert.*;

import com.branefen.h5.testserver.SdkServerStandIn;
import com.galrotor.component.sqhttpdns.manager.HttpDnsCacheManager;
import com.galrotor.component.sqhttpdns.net.IUrlConstants;
import com.galrotor.component.sqhttpdns.utils.AsyncUtils;
import com.galrotor.libs.httpdns.IpDns;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQHttpDnsTest {
    private static final String API = "api.gamesdk.example";
    private final HttpDnsCacheManager cache = HttpDnsCacheManager.getInstance();
    private final List<String> reports = new ArrayList<>();
    private MockWebServer server;
    private SQHttpDns dns;

    @Before
    public void setUp() throws Exception {
        server = SdkServerStandIn.server();
        Field instance = SQHttpDns.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // Without this, getInstance would hand back an instance an earlier test already
        // initialised.
        instance.set(null, null);
        dns = SQHttpDns.getInstance();
        cache.init(RuntimeEnvironment.getApplication());
        cache.clearAll();
    }

    /** Seeds what an earlier run left (its SDK version, a config naming this machine), inits, waits. */
    private void init(String cachedVersion, String version) throws Exception {
        cache.saveSdkVersion(cachedVersion);
        cache.saveServerConfig("{\"serviceIps\":[\"127.0.0.1\"]}");
        dns.init(RuntimeEnvironment.getApplication(), "fx", "g", "sg", "p", "dev", version, "pv",
                (code, p) -> reports.add(code + " " + p.get("count") + " " + p.get("ip")));
        settle();
    }

    private static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // This relies on AsyncUtils finishing work that init queued earlier before running the
        // latch task; the assertion fails after 60 seconds.
        AsyncUtils.getINSTANCE().executeAsync(done::countDown);
        assertTrue(done.await(60, TimeUnit.SECONDS));
    }

    private void seed(String host, String v4, String v6, long ttl, long time) {
        // Writes one host record as JSON; the strategy test shows a ttl of 1 with a time 1000 ms
        // back already counts as expired.
        cache.saveHostIpInfo(host, "{\"ipv4\":[\"" + v4 + "\"],\"ipv6\":[\"" + v6 + "\"],\"ttl\":" + ttl + ",\"time\":" + time + "}");
    }

    private int status(OkHttpClient client, String url) throws Exception {
        try (Response r = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return r.code();
        }
    }

    @Test
    public void initFetchesConfigAndEscapeIpsOnce() throws Exception {
        while (server.takeRequest(0, TimeUnit.SECONDS) != null) ;
        init("1.0", "1.0");
        // The first request fetches the config with game_id g; the second asks for the escape
        // host's IP through its host parameter.
        RecordedRequest config = server.takeRequest(0, TimeUnit.SECONDS);
        assertEquals(IUrlConstants.HTTP_DNS_CONFIG_PATH, config.getRequestUrl().encodedPath());
        assertEquals("g", config.getRequestUrl().queryParameter("game_id"));
        assertEquals(API, server.takeRequest(0, TimeUnit.SECONDS).getRequestUrl().queryParameter("host"));
        assertArrayEquals(new String[]{"127.0.0.1"}, cache.getServerConfigObject().getServiceIps());
        assertEquals("127.0.0.1", dns.getIpV4ByHost(API));

        int count = server.getRequestCount();
        // A second init with version 2.0 changes nothing: the stored version stays 1.0 and no
        // request is sent.
        dns.init(RuntimeEnvironment.getApplication(), "fx", "g", "sg", "p", "dev", "2.0", "pv", null);
        settle();
        assertEquals("1.0", cache.getSdkVersion());
        assertEquals(count, server.getRequestCount());
    }

    @Test
    public void changedSdkVersionClearsCacheFirst() throws Exception {
        cache.saveEscapeHostList("old.example");
        seed(API, "127.0.0.1", "", 600, System.currentTimeMillis());
        int count = server.getRequestCount();
        // A cached 0.9 against the current 1.0 makes init wipe the cache first, so the escape list
        // falls back to the API host and the seeded record is gone.
        init("0.9", "1.0");
        assertEquals("1.0", cache.getSdkVersion());
        assertEquals(API, cache.getEscapeHostListString());
        assertEquals("", dns.getIpV4ByHost(API));
        // The seeded service IP went with the cache: only the default IPs were left, and the
        // stand-in keeps those unreachable.
        assertFalse(dns.isHttpDnsGlobalEnable());
        assertEquals(count, server.getRequestCount());
    }

    @Test
    public void clientRetriesEscapeHostAndReports() throws Exception {
        init("1.0", "1.0");
        OkHttpClient client = dns.initOkHttpClient().build();
        assertEquals(200, status(client, "https://" + API + IUrlConstants.HTTP_DNS_CONFIG_PATH));
        assertTrue(reports.isEmpty());

        // the pooled connection is reused: no lookup records the escape IP, the reports still name it
        int count = server.getRequestCount();
        // The 404 on an escape host makes the client retry on that host's IP: the server sees two
        // requests and two reports with code 20902 and counts 1 and 2.
        assertEquals(404, status(client, "https://" + API + "/missing"));
        assertEquals(count + 2, server.getRequestCount());
        assertEquals(Arrays.asList("20902 1 127.0.0.1", "20902 2 127.0.0.1"), reports);

        count = server.getRequestCount();
        // localhost is not an escape host, so its 404 is neither retried nor reported.
        assertEquals(404, status(client, "https://localhost/missing"));
        assertEquals(count + 1, server.getRequestCount());
        assertEquals(2, reports.size());
    }

    @Test
    public void strategyRules() {
        long now = System.currentTimeMillis();
        // With only httpDns on, the strategy answers IPv4; once ipV6Enable is set it answers IPv6.
        cache.saveServerConfig("{\"httpDns\":true}");
        seed(API, "127.0.0.1", "::1", 60, now);
        assertEquals("127.0.0.1", dns.getIpByStrategy(API));
        assertEquals("::1", dns.getIpV6ByHost(API));
        cache.saveServerConfig("{\"httpDns\":true,\"ipV6Enable\":true}");
        assertEquals("::1", dns.getIpByStrategy(API));

        // An invalid IPv6 falls back to IPv4, while an invalid IPv4 is still returned by the plain
        // getter but gives the strategy an empty string.
        seed(API, "127.0.0.1", "not-an-ip", 60, now);
        assertEquals("127.0.0.1", dns.getIpByStrategy(API));
        seed(API, "not.an.ip", "", 60, now);
        assertEquals("not.an.ip", dns.getIpV4ByHost(API));
        assertEquals("", dns.getIpByStrategy(API));

        // ttl 1 with a time 1000 ms back is expired, so both getters return empty.
        seed(API, "127.0.0.1", "::1", 1, now - 1000);
        assertEquals("", dns.getIpV4ByHost(API));
        assertEquals("", dns.getIpByStrategy(API));

        seed("other.example", "127.0.0.1", "", 60, now);
        assertEquals("127.0.0.1", dns.getIpV4ByHost("other.example"));
        // The host has a cached IP but is not on the escape list, so the strategy returns empty.
        assertEquals("", dns.getIpByStrategy("other.example"));
    }

    @Test
    public void switchesOffWithoutConfigThenAsConfigured() throws Exception {
        // Without a config all three switches are off; after init, global and WebView are on and
        // IPv6 off, and an unparseable config turns global off again.
        assertFalse(dns.isHttpDnsGlobalEnable() || dns.isIpV6Enable() || dns.isHttpDnsWebViewEnable());
        init("1.0", "1.0");
        assertTrue(dns.isHttpDnsGlobalEnable());
        assertFalse(dns.isIpV6Enable());
        assertTrue(dns.isHttpDnsWebViewEnable());
        cache.saveServerConfig("not json");
        assertFalse(dns.isHttpDnsGlobalEnable());
    }

    @Test
    public void escapeHostListFormsAndDefaults() {
        // With nothing saved, the list defaults to the API host alone.
        assertEquals(Collections.singletonList(API), cache.getEscapeHostList());
        // Entries are trimmed and blanks dropped; the string form splits on commas the same way,
        // and an empty list or empty string restores the default.
        dns.saveEscapeHostList(Arrays.asList("a.example", " b.example ", ""));
        assertEquals(Arrays.asList("a.example", "b.example"), cache.getEscapeHostList());
        dns.saveEscapeHostList(" c.example, ,d.example");
        assertEquals(Arrays.asList("c.example", "d.example"), cache.getEscapeHostList());
        dns.saveEscapeHostList(Collections.emptyList());
        assertEquals(Collections.singletonList(API), cache.getEscapeHostList());
        dns.saveEscapeHostList("e.example");
        dns.saveEscapeHostList("");
        assertEquals(API, cache.getEscapeHostListString());
    }

    @Test
    public void ipDnsPinsResolvedDomainOnly() throws Exception {
        seed(API, "127.0.0.1", "", 600, System.currentTimeMillis());
        // Only a domain with a cached IP gets a Dns, and its lookup returns an address carrying
        // both that domain name and the IP.
        Dns ipDns = IpDns.createIfResolved(dns, API);
        InetAddress pinned = ipDns.lookup(API).get(0);
        assertEquals(API, pinned.getHostName());
        assertEquals("127.0.0.1", pinned.getHostAddress());
        assertNull(IpDns.createIfResolved(dns, "unresolved.example"));
        // Names other than the pinned domain still resolve normally.
        assertTrue(ipDns.lookup("localhost").get(0).isLoopbackAddress());
        seed(API, "127.0.0.2", "", 600, System.currentTimeMillis());
        // A Dns created after the record changes returns the new IP.
        assertEquals("127.0.0.2", IpDns.createIfResolved(dns, API).lookup(API).get(0).getHostAddress());
    }
}
