/*
 * Stand-in for the vendor's HttpFtp/NetCheck library (the Windows DLL that jalnoRel loads as "dll/HttpFtp"),
 * which can't be had. It holds only the functions that the jalnoRel classes call, with their parameters in the
 * order that those classes pass them, and does the work itself: transfers with libcurl, ping with ICMP echo on
 * a raw socket, IP location from the ip2region database (file named by the environment variable IP2REGION_DB),
 * and a plain video check: an extended M3U playlist whose segments are downloaded and "played" in real time
 * (no player, no window). Built by the Maven build into target/libdll/HttpFtp.so.
 */
#include <arpa/inet.h>
#include <curl/curl.h>
#include <float.h>
#include <math.h>
#include <netdb.h>
#include <netinet/ip_icmp.h>
#include <poll.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

enum { T_DL = 1, T_PING, T_IPQ, T_VIDEO };
enum { ST_DOWNLOADING = 1, ST_STOPPED = 3, ST_FAIL = 4, ST_DOWNLOADED = 5 };

/* one libcurl transfer: the HTTP downloader's, or a video's playlist or segment */
typedef struct {
	char *url;
	const volatile int *stop;
	double deadline;		/* ms, 0: none */
	int keep;				/* keep the body */
	char *body;
	size_t bodyLen;
	CURL *h;
	int state, error, known, samples, speed, maxSpeed, minSpeed;
	float dns, tcp, first, duration;
	char ip[64];
	int64_t size, done, lastBytes;
	double start, end, lastT;
} Xfer;

typedef struct {
	int id, kind, joined;
	volatile int stop;
	pthread_t th;
	Xfer x;
	/* ping and IP query */
	char *host, *debug;
	char ip[64], location[256], isp[128];
	int count, timeout, dataSize, fd, sent, replies, finished, code;
	float dns, sum, sumSq, max, min;
	/* video */
	Xfer *segs;
	int nSegs, started, halts;
	float haltTime;
} Task;

typedef struct {
	int fileNO;
	float nameLookupTime, tcpConnectTime, firstPacketTime;
	char *remoteIP, *url;
	int videoDuration, maxSpeed, minSpeed, downloadTime;
	int64_t fileSize, downloadedSize;
} SegInfo;

#define MAX_TASKS 4096
static Task *g_tasks[MAX_TASKS];
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static double ms(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000.0 + ts.tv_nsec / 1e6;
}

/* the task with this id and kind, or NULL; g_lock held */
static Task *get(int id, int kind)
{
	return id > 0 && id <= MAX_TASKS && g_tasks[id - 1] && g_tasks[id - 1]->kind == kind ? g_tasks[id - 1] : NULL;
}

/* a getter: the expression's value for the task, or none for an unknown id */
#define GET(type, kind, none, expr) { type r = none; pthread_mutex_lock(&g_lock); Task *t = get(id, kind); \
	r = t ? (expr) : r; pthread_mutex_unlock(&g_lock); return r; }

/* a copy that stays valid for the calling thread until its next call (JNA copies it at once) */
static const char *str(const char *s)
{
	static __thread char *buf;
	static __thread size_t cap;
	size_t n = strlen(s ? s : "") + 1;
	if (n > cap) buf = realloc(buf, cap = n);
	memcpy(buf, s ? s : "", n);
	return buf;
}

static void appendf(char **buf, const char *fmt, ...)
{
	va_list ap;
	size_t old = *buf ? strlen(*buf) : 0;
	va_start(ap, fmt);
	int n = vsnprintf(NULL, 0, fmt, ap);
	va_end(ap);
	*buf = realloc(*buf, old + n + 1);
	va_start(ap, fmt);
	vsnprintf(*buf + old, n + 1, fmt, ap);
	va_end(ap);
}

static int put(float *p, int known, float v)
{
	if (known && p) *p = v;
	return known;
}

static int add(Task *t, void *(*run)(void *))
{
	int id = 0;
	pthread_mutex_lock(&g_lock);
	for (int i = 0; i < MAX_TASKS && !id; i++)
		if (!g_tasks[i]) {
			g_tasks[i] = t;
			id = t->id = i + 1;
		}
	pthread_mutex_unlock(&g_lock);
	if (id && pthread_create(&t->th, NULL, run, t) != 0) {
		pthread_mutex_lock(&g_lock);
		g_tasks[id - 1] = NULL;
		pthread_mutex_unlock(&g_lock);
		id = 0;
	}
	if (!id) free(t);
	return id;
}

static void join(Task *t)
{
	t->stop = 1;
	if (!t->joined) pthread_join(t->th, NULL);
	t->joined = 1;
}

static void release(int id, int kind)
{
	pthread_mutex_lock(&g_lock);
	Task *t = get(id, kind);
	if (t) g_tasks[id - 1] = NULL;
	pthread_mutex_unlock(&g_lock);
	if (!t) return;
	join(t);
	for (int i = 0; i < t->nSegs; i++) free(t->segs[i].url);
	free(t->segs);
	free(t->x.url);
	free(t->x.body);
	free(t->host);
	free(t->debug);
	if (t->fd > 0) close(t->fd);
	free(t);
}

/* ---------------------------------------------------------------- transfers */

static void times(Xfer *x)
{
	curl_off_t dns = 0, con = 0, first = 0;
	curl_easy_getinfo(x->h, CURLINFO_NAMELOOKUP_TIME_T, &dns);
	curl_easy_getinfo(x->h, CURLINFO_CONNECT_TIME_T, &con);
	curl_easy_getinfo(x->h, CURLINFO_STARTTRANSFER_TIME_T, &first);
	if (first > 0) {
		x->dns = dns / 1000.0f;
		x->tcp = (con - dns) / 1000.0f;
		x->first = (first - con) / 1000.0f;
		x->known = 1;
	}
}

static void sample(Xfer *x, double now)
{
	x->speed = (int)((x->done - x->lastBytes) * 1000 / (now - x->lastT));
	if (!x->samples || x->speed > x->maxSpeed) x->maxSpeed = x->speed;
	if (!x->samples || x->speed < x->minSpeed) x->minSpeed = x->speed;
	x->samples++;
	x->lastT = now;
	x->lastBytes = x->done;
}

static size_t on_data(char *data, size_t size, size_t n, void *p)
{
	Xfer *x = p;
	pthread_mutex_lock(&g_lock);
	if (!x->known) times(x);
	x->done += size * n;
	if (x->keep) {
		x->body = realloc(x->body, x->bodyLen + size * n + 1);
		memcpy(x->body + x->bodyLen, data, size * n);
		x->body[x->bodyLen += size * n] = 0;
	}
	pthread_mutex_unlock(&g_lock);
	return size * n;
}

static int on_progress(void *p, curl_off_t total, curl_off_t now, curl_off_t ut, curl_off_t un)
{
	Xfer *x = p;
	double t = ms();
	pthread_mutex_lock(&g_lock);
	if (total > 0) x->size = total;
	if (t - x->lastT >= 1000) sample(x, t);
	pthread_mutex_unlock(&g_lock);
	return *x->stop || (x->deadline > 0 && t > x->deadline);
}

/* downloads x->url in the calling thread, counting the bytes, until done, failed, stopped or past the deadline */
static void xfer_run(Xfer *x)
{
	CURL *h = curl_easy_init();
	long status = 0;
	char *ip = NULL;
	pthread_mutex_lock(&g_lock);
	x->h = h;
	if (!x->start) x->start = ms();
	x->lastT = x->start;
	x->state = ST_DOWNLOADING;
	pthread_mutex_unlock(&g_lock);
	curl_easy_setopt(h, CURLOPT_URL, x->url);
	curl_easy_setopt(h, CURLOPT_FOLLOWLOCATION, 1L);
	curl_easy_setopt(h, CURLOPT_FAILONERROR, 1L);
	curl_easy_setopt(h, CURLOPT_NOSIGNAL, 1L);
	curl_easy_setopt(h, CURLOPT_WRITEFUNCTION, on_data);
	curl_easy_setopt(h, CURLOPT_WRITEDATA, x);
	curl_easy_setopt(h, CURLOPT_NOPROGRESS, 0L);
	curl_easy_setopt(h, CURLOPT_XFERINFOFUNCTION, on_progress);
	curl_easy_setopt(h, CURLOPT_XFERINFODATA, x);
	CURLcode rc = curl_easy_perform(h);
	curl_easy_getinfo(h, CURLINFO_RESPONSE_CODE, &status);
	curl_easy_getinfo(h, CURLINFO_PRIMARY_IP, &ip);
	pthread_mutex_lock(&g_lock);
	times(x);
	snprintf(x->ip, sizeof x->ip, "%s", ip ? ip : "");
	x->end = ms();
	if (!x->samples && x->end > x->start) {
		x->lastT = x->start;
		x->lastBytes = 0;
		sample(x, x->end);
	}
	x->speed = 0;
	if (rc == CURLE_OK) x->size = x->done;
	x->state = rc == CURLE_OK ? ST_DOWNLOADED : rc == CURLE_ABORTED_BY_CALLBACK ? ST_STOPPED : ST_FAIL;
	x->error = status >= 400 ? (int)status : rc;
	x->h = NULL;
	pthread_mutex_unlock(&g_lock);
	curl_easy_cleanup(h);
}

static int xfer_ms(Xfer *x)
{
	return x->start ? (int)((x->end ? x->end : ms()) - x->start) : 0;
}

/* ---------------------------------------------------------------- HTTP downloader */

typedef struct {
	const char *url, *saveFolder, *fileName;
	int bAutoName, bSaveFile;
} DownloaderParams;

int HttpFtp_Startup(void) { return curl_global_init(CURL_GLOBAL_ALL); }
void HttpFtp_Shutdown(void) { curl_global_cleanup(); }
int NetCheck_Startup(void) { return curl_global_init(CURL_GLOBAL_ALL); }
void NetCheck_Shutdown(void) { curl_global_cleanup(); }

static void *dl_main(void *p)
{
	xfer_run(&((Task *)p)->x);
	return NULL;
}

int HttpFtp_Downloader_Initialize(DownloaderParams params, int *taskId, void *additionalParams)
{
	if (!params.url || !taskId) return -1;
	Task *t = calloc(1, sizeof *t);
	t->kind = T_DL;
	t->x.url = strdup(params.url);
	t->x.stop = &t->stop;
	t->x.start = ms();
	*taskId = add(t, dl_main);
	return *taskId > 0 ? 0 : -1;
}

int HttpFtp_Downloader_Stop(int id, int bAsync)
{
	pthread_mutex_lock(&g_lock);
	Task *t = get(id, T_DL);
	if (t) t->stop = 1;
	pthread_mutex_unlock(&g_lock);
	if (t && !bAsync) join(t);
	return t ? 0 : -1;
}

int HttpFtp_Downloader_Release(int id, int bAsync)
{
	release(id, T_DL);
	return 0;
}

int HttpFtp_Downloader_GetState(int id) GET(int, T_DL, 0, t->x.state)
int HttpFtp_Downloader_GetLastError(int id) GET(int, T_DL, 0, t->x.error)
int HttpFtp_Downloader_GetSpeed(int id) GET(int, T_DL, 0, t->x.speed)
int HttpFtp_Downloader_GetMaxSpeed(int id) GET(int, T_DL, 0, t->x.maxSpeed)
int HttpFtp_Downloader_GetMinSpeed(int id) GET(int, T_DL, 0, t->x.minSpeed)
int64_t HttpFtp_Downloader_GetFileSize(int id) GET(int64_t, T_DL, 0, t->x.size)
int64_t HttpFtp_Downloader_GetDownloadedSize(int id) GET(int64_t, T_DL, 0, t->x.done)
int64_t HttpFtp_Downloader_GetLeftSize(int id) GET(int64_t, T_DL, 0, t->x.size > t->x.done ? t->x.size - t->x.done : 0)
float HttpFtp_Downloader_GetPercentDone(int id) GET(float, T_DL, 0, t->x.size > 0 ? t->x.done * 100.0f / t->x.size : 0)
const char *HttpFtp_Downloader_GetRemoteIP(int id) GET(const char *, T_DL, "", str(t->x.ip))
int HttpFtp_Downloader_GetNameLookupTime(int id, float *p) GET(int, T_DL, 0, put(p, t->x.known, t->x.dns))
int HttpFtp_Downloader_GetTCPConnectTime(int id, float *p) GET(int, T_DL, 0, put(p, t->x.known, t->x.tcp))
int HttpFtp_Downloader_GetFirstPacketTime(int id, float *p) GET(int, T_DL, 0, put(p, t->x.known, t->x.first))
int HttpFtp_Downloader_GetDownloadTime(int id) GET(int, T_DL, 0, xfer_ms(&t->x))
int HttpFtp_Downloader_GetDownloadRunningTime(int id) GET(int, T_DL, 0, (int)(ms() - t->x.start))

/* ---------------------------------------------------------------- ping */

static uint16_t checksum(const void *data, int len)
{
	const uint8_t *b = data;
	uint32_t sum = 0;
	for (int i = 0; i + 1 < len; i += 2) sum += b[i] | b[i + 1] << 8;
	if (len & 1) sum += b[len - 1];
	while (sum >> 16) sum = (sum & 0xffff) + (sum >> 16);
	return (uint16_t)~sum;
}

/* resolves host to an IPv4 address and its text; returns the ms it took, or -1 */
static float resolve(const char *host, struct sockaddr_in *addr, char *ip)
{
	struct addrinfo hints = { .ai_family = AF_INET }, *ai = NULL;
	double t0 = ms();
	if (!host || getaddrinfo(host, NULL, &hints, &ai) != 0) return -1;
	*addr = *(struct sockaddr_in *)ai->ai_addr;
	freeaddrinfo(ai);
	inet_ntop(AF_INET, &addr->sin_addr, ip, 64);
	return (float)(ms() - t0);
}

/* sends one echo request and waits for its reply; returns the round trip in ms, or -1 */
static double echo(Task *t, const struct sockaddr_in *to, uint16_t ident, uint16_t seq)
{
	uint8_t pkt[sizeof(struct icmphdr) + 65500] = { 0 }, in[sizeof pkt + 60];
	struct icmphdr *req = (struct icmphdr *)pkt;
	int len = sizeof *req + (t->dataSize > 0 && t->dataSize <= 65500 ? t->dataSize : 0);
	req->type = ICMP_ECHO;
	req->un.echo.id = htons(ident);
	req->un.echo.sequence = htons(seq);
	for (int i = sizeof *req; i < len; i++) pkt[i] = 'a' + i % 23;
	req->checksum = checksum(pkt, len);
	double sent = ms();
	if (sendto(t->fd, pkt, len, 0, (const struct sockaddr *)to, sizeof *to) < 0) return -1;
	for (double left; !t->stop && (left = sent + t->timeout - ms()) > 0;) {
		struct pollfd pfd = { t->fd, POLLIN, 0 };
		if (poll(&pfd, 1, left < 200 ? (int)left + 1 : 200) <= 0) continue;
		ssize_t n = recv(t->fd, in, sizeof in, 0);
		int hl = (in[0] & 0x0f) * 4;
		struct icmphdr *rep = (struct icmphdr *)(in + hl);
		if (n >= hl + (int)sizeof *rep && rep->type == ICMP_ECHOREPLY && ntohs(rep->un.echo.id) == ident
				&& ntohs(rep->un.echo.sequence) == seq)
			return ms() - sent;
	}
	return -1;
}

static void *ping_main(void *p)
{
	Task *t = p;
	struct sockaddr_in to;
	char ip[64] = "";
	float dns = resolve(t->host, &to, ip);
	pthread_mutex_lock(&g_lock);
	t->dns = dns < 0 ? 0 : dns;
	snprintf(t->ip, sizeof t->ip, "%s", ip);
	if (dns < 0) appendf(&t->debug, "无法解析主机 %s\r\n", t->host);
	pthread_mutex_unlock(&g_lock);
	for (int i = 0; dns >= 0 && i < t->count && !t->stop; i++) {
		double rtt = echo(t, &to, (uint16_t)(getpid() + t->id), (uint16_t)i);
		pthread_mutex_lock(&g_lock);
		t->sent++;
		if (rtt >= 0) {
			if (!t->replies || rtt > t->max) t->max = rtt;
			if (!t->replies || rtt < t->min) t->min = rtt;
			t->replies++;
			t->sum += rtt;
			t->sumSq += rtt * rtt;
			appendf(&t->debug, "来自 %s 的回复: 字节=%d 时间=%.3fms\r\n", ip, t->dataSize, rtt);
		}
		else appendf(&t->debug, "请求超时。\r\n");
		pthread_mutex_unlock(&g_lock);
	}
	pthread_mutex_lock(&g_lock);
	t->code = t->replies == 0;
	t->finished = 1;
	pthread_mutex_unlock(&g_lock);
	return NULL;
}

int NetCheck_Init_Ping(const char *host, int sendCount, int dataSize, int waitTimeOut)
{
	int fd = socket(AF_INET, SOCK_RAW, IPPROTO_ICMP);
	if (fd < 0 || !host) {
		if (fd >= 0) close(fd);
		return 0;
	}
	Task *t = calloc(1, sizeof *t);
	t->kind = T_PING;
	t->host = strdup(host);
	t->count = sendCount;
	t->timeout = waitTimeOut;
	t->dataSize = dataSize;
	t->fd = fd;
	int id = add(t, ping_main);
	if (!id) close(fd);
	return id;
}

/* whether the task is finished, with its code (ping: 1 when failed) */
static int finished(Task *t, int *code)
{
	if (t->finished && code) *code = t->code;
	return t->finished;
}

static float mean(Task *t)
{
	return t->replies ? t->sum / t->replies : 0;
}

int NetCheck_Ping_IsFinished(int id, int *failed) GET(int, T_PING, 0, finished(t, failed))
float NetCheck_Ping_GetTimeOut(int id) GET(float, T_PING, 0, mean(t))
float NetCheck_Ping_GetShake(int id) GET(float, T_PING, 0, t->replies ? sqrtf(fmaxf(0, t->sumSq / t->replies - mean(t) * mean(t))) : 0)
float NetCheck_Ping_GetDropRate(int id) GET(float, T_PING, 0, t->sent ? (float)(t->sent - t->replies) / t->sent : 0)
float NetCheck_Ping_GetDNSDelay(int id) GET(float, T_PING, 0, t->dns)
float NetCheck_Ping_GetMaxTimeout(int id) GET(float, T_PING, 0, t->max)
float NetCheck_Ping_GetMinTimeout(int id) GET(float, T_PING, 0, t->min)
const char *NetCheck_Ping_GetIP(int id) GET(const char *, T_PING, "", str(t->ip))
const char *NetCheck_Ping_GetDebugInfo(int id) GET(const char *, T_PING, "", str(t->debug))
void NetCheck_Close_Ping(int id) { release(id, T_PING); }

/* ---------------------------------------------------------------- IP query */

static uint32_t le32(const uint8_t *b)
{
	return b[0] | b[1] << 8 | b[2] << 16 | (uint32_t)b[3] << 24;
}

/* the ip2region record "国家|区域|省份|城市|ISP" of an address (host order) into out; 0 when found */
static int ip_lookup(uint32_t ip, char *out, size_t cap)
{
	const char *path = getenv("IP2REGION_DB");
	FILE *f = path ? fopen(path, "rb") : NULL;
	uint8_t b[12];
	uint32_t ptr = 0;
	if (!f) return -1;
	if (fread(b, 1, 8, f) == 8) {
		uint32_t first = le32(b);
		long low = 0, high = (le32(b + 4) - first) / 12;
		while (low <= high && !ptr) {
			long mid = (low + high) / 2;
			if (fseek(f, first + mid * 12, SEEK_SET) || fread(b, 1, 12, f) != 12) break;
			if (ip < le32(b)) high = mid - 1;
			else if (ip > le32(b + 4)) low = mid + 1;
			else ptr = le32(b + 8);
		}
	}
	size_t len = ptr >> 24;
	int ok = ptr && len > 4 && len - 4 < cap && !fseek(f, (ptr & 0xffffff) + 4, SEEK_SET)
		&& fread(out, 1, len - 4, f) == len - 4;
	fclose(f);
	if (ok) out[len - 4] = 0;
	return ok ? 0 : -1;
}

static void *ipq_main(void *p)
{
	Task *t = p;
	struct sockaddr_in addr;
	char ip[64] = "", rec[256], *field[5] = { 0 }, location[256] = "", *s = rec;
	if (resolve(t->host, &addr, ip) >= 0 && ip_lookup(ntohl(addr.sin_addr.s_addr), rec, sizeof rec) == 0)
		for (int i = 0; i < 5 && s; i++) {
			field[i] = s;
			if ((s = strchr(s, '|'))) *s++ = 0;
		}
	for (int i = 0; i < 4 && field[4]; i++)
		if (strcmp(field[i], "0") != 0) strcat(location, field[i]);
	pthread_mutex_lock(&g_lock);
	snprintf(t->ip, sizeof t->ip, "%s", ip);
	snprintf(t->location, sizeof t->location, "%s", location);
	snprintf(t->isp, sizeof t->isp, "%s", field[4] && strcmp(field[4], "0") != 0 ? field[4] : "");
	t->finished = 1;
	pthread_mutex_unlock(&g_lock);
	return NULL;
}

int NetCheck_Init_IPQuery(const char *ip, int web_src)
{
	if (!ip) return 0;
	Task *t = calloc(1, sizeof *t);
	t->kind = T_IPQ;
	t->host = strdup(ip);
	return add(t, ipq_main);
}

int NetCheck_IPQuery_IsFinished(int id) GET(int, T_IPQ, 0, t->finished)
const char *NetCheck_IPQuery_GetLocation(int id) GET(const char *, T_IPQ, "", str(t->location))
const char *NetCheck_IPQuery_GetISP(int id) GET(const char *, T_IPQ, "", str(t->isp))
const char *NetCheck_IPQuery_GetIP(int id) GET(const char *, T_IPQ, "", str(t->ip))
void NetCheck_Close_IPQuery(int id) { release(id, T_IPQ); }

/* ---------------------------------------------------------------- video check */

/* the segments of an extended M3U playlist, URLs resolved against base; 0 when body is no such playlist */
static int parse_playlist(Task *t, const char *base, char *body)
{
	float duration = 0;
	char *rest = NULL;
	if (strncmp(body, "#EXTM3U", 7) != 0) return 0;
	for (char *line = strtok_r(body, "\r\n", &rest); line; line = strtok_r(NULL, "\r\n", &rest)) {
		if (strncmp(line, "#EXTINF:", 8) == 0) duration = strtof(line + 8, NULL);
		if (line[0] == '#') continue;
		CURLU *u = curl_url();
		char *url = NULL;
		curl_url_set(u, CURLUPART_URL, base, 0);
		if (curl_url_set(u, CURLUPART_URL, line, 0) == CURLUE_OK) curl_url_get(u, CURLUPART_URL, &url, 0);
		curl_url_cleanup(u);
		if (!url) continue;
		pthread_mutex_lock(&g_lock);
		t->segs = realloc(t->segs, (t->nSegs + 1) * sizeof *t->segs);
		t->segs[t->nSegs++] = (Xfer){ .url = strdup(url), .duration = duration, .stop = &t->stop, .deadline = t->x.deadline };
		pthread_mutex_unlock(&g_lock);
		curl_free(url);
		duration = 0;
	}
	return 1;
}

/* the code IsFinished gives for a transfer that did not end downloaded */
static int fail_code(Xfer *x)
{
	if (x->state == ST_STOPPED) return 9;
	return x->error >= 400 ? x->error : 1000 + x->error;
}

static void *video_main(void *p)
{
	Task *t = p;
	double playEnd = 0;
	int code = 0;
	xfer_run(&t->x);
	if (t->x.state != ST_DOWNLOADED) code = fail_code(&t->x);
	else if (!parse_playlist(t, t->x.url, t->x.body)) {
		pthread_mutex_lock(&g_lock);
		t->segs = calloc(1, sizeof *t->segs);
		t->segs[0] = t->x;
		t->segs[0].url = strdup(t->x.url);
		t->segs[0].body = NULL;
		t->nSegs = 1;
		pthread_mutex_unlock(&g_lock);
	}
	for (int i = 0; !code && i < t->nSegs; i++) {
		Xfer *x = &t->segs[i];
		pthread_mutex_lock(&g_lock);
		t->started = i + 1;
		pthread_mutex_unlock(&g_lock);
		if (!x->state) xfer_run(x);
		pthread_mutex_lock(&g_lock);
		if (x->state != ST_DOWNLOADED) code = fail_code(x);
		else if (i > 0 && x->end > playEnd) {
			t->halts++;
			t->haltTime += x->end - playEnd;
		}
		playEnd = fmax(x->end, playEnd) + x->duration * 1000;
		appendf(&t->debug, "分段%d %s %s %lld字节 %d毫秒\r\n", i + 1, x->url, code ? "下载失败" : "下载完成",
				(long long)x->done, xfer_ms(x));
		pthread_mutex_unlock(&g_lock);
	}
	while (!code && !t->stop && ms() < playEnd) {
		if (t->x.deadline > 0 && ms() > t->x.deadline) code = 9;
		else usleep(20000);
	}
	pthread_mutex_lock(&g_lock);
	t->code = code;
	t->finished = 1;
	t->x.end = ms();
	pthread_mutex_unlock(&g_lock);
	return NULL;
}

int NetCheck_Init_VideoChecker(const char *url, int preferType, int waitTimeOut, int showUI, int reserved)
{
	if (!url) return 0;
	Task *t = calloc(1, sizeof *t);
	t->kind = T_VIDEO;
	t->x.url = strdup(url);
	t->x.keep = 1;
	t->x.stop = &t->stop;
	t->x.start = ms();
	t->x.deadline = waitTimeOut > 0 ? t->x.start + waitTimeOut * 1000.0 : 0;
	return add(t, video_main);
}

/* over the segments: 0 downloaded bytes, 1 max speed, 2 min speed, 3 average speed */
static int64_t seg_stat(Task *t, int what)
{
	int64_t bytes = 0, max = 0, min = 0, msec = 0;
	for (int i = 0, n = 0; i < t->started; i++) {
		Xfer *x = &t->segs[i];
		bytes += x->done;
		msec += xfer_ms(x);
		if (x->samples && (!n || x->maxSpeed > max)) max = x->maxSpeed;
		if (x->samples && (!n++ || x->minSpeed < min)) min = x->minSpeed;
	}
	return what == 0 ? bytes : what == 1 ? max : what == 2 ? min : msec > 0 ? bytes * 1000 / msec : 0;
}

static float time_length(Task *t)
{
	float sum = 0;
	for (int i = 0; i < t->nSegs; i++) sum += t->segs[i].duration;
	return sum;
}

static Xfer *first_seg(Task *t)
{
	static Xfer none;
	return t->started ? &t->segs[0] : &none;
}

int NetCheck_VideoChecker_IsFinished(int id, int *code) GET(int, T_VIDEO, 0, finished(t, code))
int NetCheck_VideoChecker_GetNameLookupTime(int id, float *p) GET(int, T_VIDEO, 0, put(p, first_seg(t)->known, first_seg(t)->dns))
int NetCheck_VideoChecker_GetTCPConnectTime(int id, float *p) GET(int, T_VIDEO, 0, put(p, first_seg(t)->known, first_seg(t)->tcp))
int NetCheck_VideoChecker_GetFirstPacketTime(int id, float *p) GET(int, T_VIDEO, 0, put(p, first_seg(t)->known, first_seg(t)->first))
const char *NetCheck_VideoChecker_GetRemoteIP(int id) GET(const char *, T_VIDEO, "", str(first_seg(t)->ip))
int NetCheck_VideoChecker_GetMaxSpeed(int id) GET(int, T_VIDEO, 0, (int)seg_stat(t, 1))
int NetCheck_VideoChecker_GetMinSpeed(int id) GET(int, T_VIDEO, 0, (int)seg_stat(t, 2))
int NetCheck_VideoChecker_GetAvgSpeed(int id) GET(int, T_VIDEO, 0, (int)seg_stat(t, 3))
int64_t NetCheck_VideoChecker_GetDownloadedSize(int id) GET(int64_t, T_VIDEO, 0, seg_stat(t, 0))
float NetCheck_VideoChecker_GetTimeLength(int id) GET(float, T_VIDEO, 0, time_length(t))
int NetCheck_VideoChecker_GetHaltCount(int id) GET(int, T_VIDEO, 0, t->halts)
float NetCheck_VideoChecker_GetHaltTime(int id) GET(float, T_VIDEO, 0, t->haltTime)
int NetCheck_VideoChecker_GetCheckTime(int id) GET(int, T_VIDEO, 0, (int)((t->finished ? t->x.end : ms()) - t->x.start))
int NetCheck_VideoChecker_GetRunningTime(int id) GET(int, T_VIDEO, 0, (int)(ms() - t->x.start))
const char *NetCheck_VideoChecker_GetDebugInfo(int id) GET(const char *, T_VIDEO, "", str(t->debug))

/* the segments' records in one block, their strings behind them, so that one free releases it */
static SegInfo *seg_infos(Task *t)
{
	size_t len = (t->started ? t->started : 1) * sizeof(SegInfo);
	for (int i = 0; i < t->started; i++) len += strlen(t->segs[i].ip) + strlen(t->segs[i].url) + 2;
	SegInfo *info = calloc(1, len);
	char *s = (char *)(info + t->started);
	for (int i = 0; i < t->started; i++) {
		Xfer *x = &t->segs[i];
		char *ip = s, *url = stpcpy(ip, x->ip) + 1;
		s = stpcpy(url, x->url) + 1;
		info[i] = (SegInfo){ i + 1, x->known ? x->dns : FLT_MAX, x->known ? x->tcp : FLT_MAX, x->known ? x->first : FLT_MAX,
			ip, url, (int)x->duration, x->maxSpeed, x->minSpeed, xfer_ms(x), x->size, x->done };
	}
	return info;
}

int NetCheck_VideoChecker_GetFileSegsInfo(int id, SegInfo **segs, int *count)
{
	pthread_mutex_lock(&g_lock);
	Task *t = get(id, T_VIDEO);
	if (t) {
		*count = t->started;
		*segs = seg_infos(t);
	}
	pthread_mutex_unlock(&g_lock);
	return t ? 0 : -1;
}

void NetCheck_VideoChecker_FreeFileSegsInfo(int id, SegInfo *segs)
{
	free(segs);
}

void NetCheck_Close_VideoChecker(int id) { release(id, T_VIDEO); }
