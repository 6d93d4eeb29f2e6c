package com.tortalix.libpush.push
