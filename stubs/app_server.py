#!/usr/bin/env python3
"""Stand-in for the pick-up terminal's server, which cannot be had here.

Every request is the JSON of one of the app's bean classes (cmd, accessToken, deviceImei, ...);
every answer is {respCode, respDesc, data}. The state (terminals, admin and member cards, clothing
types with prices in cents, orders) comes from app_data.json and is kept in memory.

    python3 stubs/app_server.py [port] [data file]

It prints the port it listens on; point the app at it with
-Dpickk.api=http://127.0.0.1:PORT/service-interface/interface/machine/api
"""
import json
import os
import sys
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

lock = threading.Lock()
tokens = {}  # accessToken -> admin


def answer(code, desc, data=None):
    return {"respCode": code, "respDesc": desc, "data": data}


def yuan(cents):
    return "%.2f" % (cents / 100.0)


def member_by_card(card_no):
    return next((m for m in state["members"] if m["cardNo"] == card_no), None)


def type_by_id(type_id):
    for tab in state["tabs"]:
        for t in tab["typeList"]:
            if t["typeId"] == type_id:
                return tab, t
    return None, None


def device_reg(req):
    terminal = next((t for t in state["terminals"] if t["deviceCode"] == req.get("deviceCode")), None)
    if terminal is None:
        return answer(1, "设备编号不存在")
    for t in state["terminals"]:
        if t.get("deviceImei") == req.get("deviceImei"):
            t["deviceImei"] = None
    terminal["deviceImei"] = req.get("deviceImei")
    return answer(0, "注册成功")


def card_auth(req):
    terminal = next((t for t in state["terminals"] if t.get("deviceImei") == req.get("deviceImei")), None)
    if terminal is None:
        return answer(3, "设备未注册")
    admin = next((a for a in state["admins"] if a["cardNo"] == req.get("cardNo")), None)
    if admin is not None:
        token = uuid.uuid4().hex
        tokens[token] = admin
        return answer(0, "成功", {"cardType": 3, "accessToken": token, "deviceCode": terminal["deviceCode"]})
    if member_by_card(req.get("cardNo")) is not None:
        return answer(0, "成功", {"cardType": 1})
    return answer(1, "卡号不存在")


def admin_home(req, admin):
    return answer(0, "成功", {"adminName": admin["adminName"], "cardNo": admin["cardNo"]})


def cloth_type_get(req, admin):
    member = member_by_card(req.get("cardNo"))
    if member is None:
        return answer(1, "会员不存在")
    return answer(0, "成功", {
        "userId": member["userId"], "userCode": member["userCode"], "userName": member["userName"],
        "remains": yuan(member["balance"]), "schoolName": member["schoolName"],
        "contact": member["contact"], "tabList": state["tabs"]})


def cloth_post(req, admin):
    member = next((m for m in state["members"] if m["userId"] == req.get("userId")), None)
    if member is None:
        return answer(1, "会员不存在")
    try:
        ids = [int(i) for i in req.get("clothIds", "").split(",") if i.strip()]
    except ValueError:
        return answer(1, "衣物类型不存在")
    types = [type_by_id(i)[1] for i in ids]
    if not ids or None in types:
        return answer(1, "衣物类型不存在")
    total = sum(t["price"] for t in types)
    discount = min(member.get("discount", 0), total)
    amount = total - discount
    if member["balance"] < amount:
        return answer(2, "余额不足")
    member["balance"] -= amount
    wash_time = int(time.time() * 1000)
    state["orders"].append({"userId": member["userId"], "pickNo": req.get("pickNo"), "status": 10,
                            "washTime": wash_time, "clothIds": ids, "totalMoney": total})
    return answer(0, "成功", {
        "washTime": time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(wash_time / 1000)),
        "totalMoney": yuan(total), "discounts": yuan(discount), "amount": yuan(amount),
        "pieces": len(ids), "noPrintPrice": member.get("noPrintPrice", False)})


def cloth_verify_get(req, admin):
    member = member_by_card(req.get("cardNo"))
    if member is None:
        return answer(1, "会员不存在")
    orders = [o for o in state["orders"] if o["userId"] == member["userId"]]
    if not orders:
        return answer(1, "没有洗衣记录")
    order = orders[-1]
    clothes = {}
    for type_id in order["clothIds"]:
        tab, t = type_by_id(type_id)
        row = clothes.setdefault(tab["tabName"], {"category": tab["tabName"], "count": 0, "price": 0})
        row["count"] += 1
        row["price"] += t["price"]
    return answer(0, "成功", {
        "userCode": member["userCode"], "userName": member["userName"], "gender": member["gender"],
        "schoolName": member["schoolName"], "pickNo": order["pickNo"], "status": order["status"],
        "totalCount": len(order["clothIds"]), "totalMoney": order["totalMoney"],
        "washTime": order["washTime"], "clothes": list(clothes.values())})


def version_get(req, admin):
    return answer(0, "成功", state["version"])


OPEN = {"DeviceRegPost": device_reg, "CardAuthPost": card_auth}
WITH_TOKEN = {"AdminHome": admin_home, "ClothTypeGet": cloth_type_get, "ClothPost": cloth_post,
              "ClothVerifyGet": cloth_verify_get, "VersionGet": version_get}


def handle(req):
    cmd = req.get("cmd")
    if cmd in OPEN:
        return OPEN[cmd](req)
    if cmd in WITH_TOKEN:
        admin = tokens.get(req.get("accessToken"))
        if admin is None:
            return answer(4, "登录已失效")
        return WITH_TOKEN[cmd](req, admin)
    return answer(9, "未知命令")


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        try:
            req = json.loads(body.decode("utf-8"))
            with lock:
                reply = handle(req)
        except ValueError:
            reply = answer(9, "请求格式错误")
        data = json.dumps(reply, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    path = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(__file__), "app_data.json")
    with open(path, encoding="utf-8") as f:
        state = json.load(f)
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(server.server_address[1], flush=True)
    server.serve_forever()
