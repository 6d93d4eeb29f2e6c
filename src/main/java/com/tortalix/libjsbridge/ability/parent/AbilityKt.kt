package com.tortalix.libjsbridge.ability.parent
