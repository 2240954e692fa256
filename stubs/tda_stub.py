#!/usr/bin/env python3
"""Stand-in for the TD Ameritrade API server, so that evlaria runs and is tested on this machine.

It answers only the calls the program makes: sign-in with a refresh token, quotes read from a quote
file at each request (edit it to move the market), and one account's positions and limit orders,
kept in memory. It listens at the tda.url of the tda-api.properties beside it.
Usage: python3 stubs/tda_stub.py [QUOTE_FILE]  (default: quote.json beside this file)
"""
import json
import os
import secrets
import sys
from decimal import Decimal
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
QUOTE_FILE = sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, 'quote.json')
with open(os.path.join(HERE, 'tda-api.properties')) as props:
    BASE = urlsplit(next(line.split('=', 1)[1].strip() for line in props if line.startswith('tda.url=')))
tokens = set()
holdings = {}  # account id -> {symbol: net quantity, short below zero}


def quotes():
    with open(QUOTE_FILE) as f:
        return json.load(f, parse_float=Decimal)


def place(account, order):
    """Fills a one-leg limit order at once when it is marketable against the current quote."""
    legs = order.get('orderLegCollection') or []
    if order.get('orderType') != 'LIMIT' or len(legs) != 1:
        return
    leg = legs[0]
    symbol = leg['instrument']['symbol']
    quote, price, quantity = quotes().get(symbol), Decimal(order['price']), Decimal(leg['quantity'])
    if quote is None:
        return
    if leg['instruction'] == 'BUY' and price >= quote['askPrice']:
        account[symbol] = account.get(symbol, 0) + quantity
    elif leg['instruction'] == 'SELL' and price <= quote['bidPrice']:
        account[symbol] = account.get(symbol, 0) - quantity


class Handler(BaseHTTPRequestHandler):

    def reply(self, code, body=None):
        data = b'' if body is None else json.dumps(body, default=float).encode()
        self.send_response(code)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def parts(self):
        url = urlsplit(self.path)
        if not url.path.startswith(BASE.path + '/'):
            return [], {}
        return url.path[len(BASE.path) + 1:].split('/'), parse_qs(url.query)

    def signed_in(self):
        auth = self.headers.get('Authorization', '')
        if auth.startswith('Bearer ') and auth[7:] in tokens:
            return True
        self.reply(401, {'error': 'Not Authorized'})
        return False

    def body(self):
        return self.rfile.read(int(self.headers.get('Content-Length', 0))).decode()

    def do_POST(self):
        path, _ = self.parts()
        if path == ['oauth2', 'token']:
            form = parse_qs(self.body())
            if form.get('grant_type') == ['refresh_token'] and form.get('refresh_token', [''])[0].strip() \
                    and form.get('client_id', [''])[0].strip():
                token = secrets.token_hex(16)
                tokens.add(token)
                self.reply(200, {'access_token': token, 'token_type': 'Bearer', 'expires_in': 1800})
            else:
                self.reply(401, {'error': 'invalid_grant'})
        elif len(path) == 3 and path[0] == 'accounts' and path[2] == 'orders':
            if self.signed_in():
                place(holdings.setdefault(path[1], {}), json.loads(self.body(), parse_float=Decimal))
                self.reply(201)
        else:
            self.reply(404, {'error': 'Not Found'})

    def do_GET(self):
        path, query = self.parts()
        if path == ['marketdata', 'quotes']:
            if self.signed_in():
                symbols = ','.join(query.get('symbol', [])).split(',')
                current = quotes()
                self.reply(200, {symbol: current[symbol] for symbol in symbols if symbol in current})
        elif len(path) == 2 and path[0] == 'accounts':
            if self.signed_in():
                positions = [{'longQuantity': float(max(net, 0)), 'shortQuantity': float(max(-net, 0)),
                              'instrument': {'assetType': 'EQUITY', 'symbol': symbol}}
                             for symbol, net in holdings.setdefault(path[1], {}).items() if net]
                self.reply(200, {'securitiesAccount': {'type': 'MARGIN', 'accountId': path[1], 'positions': positions}})
        else:
            self.reply(404, {'error': 'Not Found'})


if __name__ == '__main__':
    server = ThreadingHTTPServer((BASE.hostname, BASE.port), Handler)
    print('TD Ameritrade stand-in at', BASE.geturl(), flush=True)
    server.serve_forever()
