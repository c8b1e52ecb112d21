#!/usr/bin/env python3
"""Stands in for the Pelrovex server: the routes that the SDK calls, with the data in memory, for the one
app id and API key it is started with (arguments: port, app id, key). Prints each record it stores
as one JSON line."""
import json
import signal
import sys
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlparse

PORT, APP_ID, API_KEY = int(sys.argv[1]), sys.argv[2], sys.argv[3]
users, automators, channels, links, clicks = {}, {}, {}, {}, []


class Failure(Exception):
    pass


def store(kind, record):
    print(json.dumps({"record": kind, **record}), flush=True)
    return record


def found(record, what):
    if record is None:
        raise Failure(404, "no " + what)
    return record


def route(method, parts, body, address, host):
    now = time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime())
    if method == "POST" and parts == ["users"]:
        user = next((u for u in users.values() if u["deviceId"] == body["deviceId"]), None)
        if user is None:
            object_id = uuid.uuid4().hex
            user = users[object_id] = dict(objectId=object_id, userId=object_id, installationAt=now, usagecounter=0, ltv=0)
        user.update({field: body.get(field) for field in ("deviceId", "platform", "devicemodel", "os_ver")})
        user["usagecounter"] += 1 if body.get("countUsage") else 0
        user["lastSeenAt"] = now
        return store("user", user)
    if method == "POST" and parts == ["smartlinks"]:
        link_id = uuid.uuid4().hex
        links[link_id] = dict(smart_link_id=link_id, smart_link_url="http://%s/s/%s" % (host, link_id),
                              smart_link_primary=body.get("primary"), extra_data=body.get("extra_data"))
        return store("smartlink", links[link_id])
    if method == "GET" and parts == ["match"]:
        click = found(next((c for c in clicks[::-1] if c["address"] == address), None), "click")
        clicks.remove(click)
        return links[click["smart_link_id"]]
    user = found(users.get(parts[1] if parts[0] == "users" else body.get("objectId")), "such user")
    key = (user["objectId"], parts[-1])
    if method == "PUT" and parts[0] == "users":
        user.update(body)
        return store("user", user)
    if method == "POST" and parts == ["purchases"]:
        user["ltv"] += body["amount"]
        store("user", user)
    if method == "POST" and parts[0] in ("events", "purchases", "pushes"):
        return store(parts[0], dict(body, push_id=parts[-1]) if parts[0] == "pushes" else body)
    if method == "POST" and parts[0] == "automators":
        automators[key] = store("automator", dict(body, triggerPoint=parts[1]))
        return automators[key]
    if method == "DELETE" and parts[0] == "automators":
        return store("automator_cancelled", found(automators.pop(key, None), "pending automator"))
    if method == "POST" and parts == ["channels"]:
        channels[user["objectId"], body["type"]] = store("channel", dict(body, enabled=True))
        return body
    if method == "PUT" and parts[0] == "channels":
        channel = found(channels.get(key), "channel " + parts[1])
        channel["enabled"] = body["enabled"]
        return store("channel", channel)
    raise Failure(404, "no route")


class Handler(BaseHTTPRequestHandler):
    def handle_request(self):
        url = urlparse(self.path)
        parts = [unquote(part) for part in url.path.strip("/").split("/")]
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
        body.update(parse_qsl(url.query))
        status, address = 200, self.client_address[0]
        try:
            if parts[0] == "s":
                answer = found(links.get(parts[-1]), "smart link")
                clicks.append(store("click", dict(smart_link_id=parts[-1], address=address)))
            elif (self.headers["appId"], self.headers["apiKey"]) != (APP_ID, API_KEY):
                raise Failure(401, "unknown app id or api key")
            else:
                answer = route(self.command, parts, body, address, self.headers["Host"])
        except Failure as failure:
            status, message = failure.args
            answer = {"status": status, "message": message}
        data = json.dumps(answer).encode()
        self.send_response(status)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PUT = do_DELETE = handle_request

    def log_message(self, format, *args):
        pass


signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
ThreadingHTTPServer(("localhost", PORT), Handler).serve_forever()
