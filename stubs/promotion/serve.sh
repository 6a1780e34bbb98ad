#!/usr/bin/env bash
# Stand-in for the promotion-settings server: serves promotion.json beside this file on
# 127.0.0.1:8765, the address in the app's promotion_url setting (res/values/strings.xml).
cd "$(dirname "$0")" && exec python3 -m http.server 8765 --bind 127.0.0.1
