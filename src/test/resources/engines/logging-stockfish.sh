#!/bin/sh
# Debian's stockfish with everything the app sends to it appended to "<this file>.log".
tee -a "$0.log" | /usr/games/stockfish
