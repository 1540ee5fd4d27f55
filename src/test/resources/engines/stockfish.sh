#!/bin/sh
# A UCI engine file as a user might pick it: it runs Debian's stockfish.
exec /usr/games/stockfish
