package com.tortalix.libmmcpapi.api.process
