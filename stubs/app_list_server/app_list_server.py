#!/usr/bin/env python3
"""Stand-in for the app-list server that StartActivity asks for the developer's other apps.

Usage: python3 app_list_server.py PORT   (listens on 127.0.0.1 only)

GET .../<app name>/<email>/<package>.json answers from apps.json beside this file: for a listed
package, status "success", the other listed apps as "apps" and the package's own "app_info";
for any other package, status "fail". GET /icons/<file> serves the PNGs of icons/.
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        path = urlsplit(self.path).path
        if path.startswith("/icons/"):
            name = os.path.basename(unquote(path))
            try:
                with open(os.path.join(HERE, "icons", name), "rb") as f:
                    self.send(200, "image/png", f.read())
            except OSError:
                self.send(404, "text/plain", b"no such icon")
        elif path.endswith(".json"):
            package = unquote(path.rsplit("/", 1)[-1][:-len(".json")])
            self.send(200, "application/json", json.dumps(self.answer(package)).encode())
        else:
            self.send(404, "text/plain", b"not found")

    def answer(self, package):
        with open(os.path.join(HERE, "apps.json"), encoding="utf-8") as f:
            apps = json.load(f)["apps"]
        own = [app for app in apps if app["package_name"] == package]
        if not package or not own:
            return {"status": "fail"}
        base = "http://%s/icons/" % self.headers.get("Host", "127.0.0.1:%d" % self.server.server_port)
        others = [{"Application": {"name": app["name"], "icon": base + app["icon"],
                                   "package_name": app["package_name"]}}
                  for app in apps if app is not own[0]]
        return {"status": "success", "apps": others, "app_info": own[0].get("app_info", {})}

    def send(self, code, kind, body):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
